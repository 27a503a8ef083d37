/*
 * Gathers the device ids (paramInt 0) or subscriber ids (paramInt 1) of up to two SIM slots
 * through several routes. First it asks the standard TelephonyManager under each name in
 * serviceNames. Then three reflection routes look up per-slot classes, constants and methods, and
 * a fourth calls TelephonyManager methods that take a slot index. A route whose class, service or
 * method is absent logs the exception and returns null, which getDeviceIds and getSubscriberIds
 * skip. Every candidate must pass isValidId, and duplicates are dropped through the keys of a
 * HashMap. getSimOperator and getLocale are separate small lookups.
 */
package com.dataeye.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceIdUtil {
  
  /**
   * Each name is passed to getTelephonyManager in turn, and names that yield no
   * TelephonyManager are skipped.
   */
  private static String[] serviceNames = new String[] {
      "phone",
      "phone1",
      "phone2",
      "SpreadDoubleSim"
      };
  
  /**
   * Returns true when every character equals the first, e.g. "000000000000000". An empty string
   * also gives true because the loop never runs, and null gives false.
   */
  private static Boolean isRepeatedChars(String paramString) {
    if (paramString == null) {
      return false;
    }
    char ch = (paramString.length() > 0) ? paramString.charAt(0) : '0';
    int i = 0;
    while (i < paramString.length()) {
      if (ch != paramString.charAt(i))
        return false; 
      i++;
    } 
    return true;
  }

    /**
     * 获取当前手机的IMEI，双卡手机则返回2个IMEI(如果可以获取)
     * @param context
     * @return
     * @description
     * <pre>
     * getDeviceIds方法包括以下步骤：
     * 1、通过getTelephonyManager方法获取TelephonyManager实例，
     *    许多API的实现离不开TelephonyManager类的操作。
     * 2、循环所有的TelephonyManager实例调用getDeviceId()方法获取IMEI.
     * 3、TM.getDeviceId()方法获取IMEI可能为空，所以需要用isValidId()方法作验证
     * </pre>
     */
    public static List getDeviceIds(Context context) {
      String[] serviceNames = DeviceIdUtil.serviceNames;
      int j = serviceNames.length;
      Map<String, String> result = new HashMap<String, String>();
      java.util.List ids = new ArrayList();
      List telephonyList = new ArrayList();
      //1、通过getTelephonyManager方法获取TelephonyManager实例
      int i = 0;
      while (i < j) {
          String str = serviceNames[i];
          TelephonyManager tm = getTelephonyManager(context, str);
          //2、循环所有的TelephonyManager实例调用getDeviceId()方法获取IMEI.
          if (tm != null) {
              String id = tm.getDeviceId();
              // The trimmed id is validated but the untrimmed one is stored. The final pass below
              // validates every candidate again.
              if (id != null && isValidId(id.trim())) {
                  telephonyList.add(id);
              }
          }
          i++;
      }

      //高通双卡获取IMEI
      java.util.List qualcommIds = getQualcommSimIds(context, 0);
      if (qualcommIds != null && qualcommIds.size() > 0) {
          telephonyList.addAll(qualcommIds);
      }

      //联发科双卡中的IMEI
      java.util.List mtkIds = getMtkSimIds(context, 0);
      if (mtkIds != null && mtkIds.size() > 0) {
          telephonyList.addAll(mtkIds);
      }

      //联发科二代双卡中的IMEI
      java.util.List mtkSecondIds = getMtkSecondSimIds(context, 0);
      if (mtkSecondIds != null && mtkSecondIds.size() > 0) {
          telephonyList.addAll(mtkSecondIds);
      }

      //Android L及以上中的IMEI
      java.util.List androidLIds = getAndroidLSimIds(context, 0);
      if (androidLIds != null && androidLIds.size() > 0) {
          telephonyList.addAll(androidLIds);
      }

      Iterator itr = telephonyList.iterator();
      while (itr.hasNext()) {
          String id = (String) itr.next();
          //3、TM.getDeviceId()方法获取IMEI可能为空，所以需要用isValidId()方法作验证
          if (id != null && isValidId(id.trim())) {
              // Keying the map by id keeps one copy of any id found by several routes. For
              // example, an id from the plain manager that a slot route returns again is kept
              // once.
              result.put(id, "");
          }
      }

      // The returned list follows HashMap iteration order, not the order in which the routes ran.
      Iterator mapItr = result.keySet().iterator();
      while (mapItr.hasNext()) {
          String key = (String) mapItr.next();
          ids.add(key);
      }
      return ids;
    }

  /**
   * Reads slots 0 and 1 by reflection. A paramInt other than 0 or 1 leaves both ids empty, so an
   * empty list is returned. Null is returned when the class or service is missing or any call
   * throws, including trim on a null slot result.
   */
  public static List getQualcommSimIds(Context paramContext, int paramInt) {
    List list = null;
    try {
      // 反射高通双卡的类
      Class msimManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
      // If no service exists under this name, the route ends with null before any reflection call.
      Object object = paramContext.getSystemService("phone_msim");
      if (object == null) {
        return list;
      }
      String id1 = "";
      String id2 = "";
      Integer first = 0;
      Integer end = 1;
      // 获取IMEI
      if (paramInt == 0) {
        Method getDeviceId = msimManagerClass.getMethod("getDeviceId", new Class[] { int.class });
        id1 = ((String)getDeviceId.invoke(object, new Object[] { first })).trim();
        id2 = ((String)getDeviceId.invoke(object, new Object[] { end })).trim();
      // 获取IMSI   
      } else if (paramInt == 1) {
        Method getSubscriberId = msimManagerClass.getMethod("getSubscriberId", new Class[] { int.class });
        id1 = ((String)getSubscriberId.invoke(object, new Object[] { first })).trim();
        id2 = ((String)getSubscriberId.invoke(object, new Object[] { end })).trim();
      }
      list = new ArrayList();
      // Each slot is checked on its own, so a valid id in one slot is kept even when the other
      // slot's id is empty or invalid.
      if (isValidId(id1).booleanValue())
        list.add(id1); 
      if (isValidId(id2).booleanValue())
        list.add(id2); 
    } catch (Exception e) {
      Logger.log("getQualcommDoubleSimNumber : " + e.getMessage());
    } 
    return list;
  }

    /**
     * Gives null for a null context, an unknown name or a non-TelephonyManager service. This lets
     * the callers loop over every name in serviceNames without failing.
     */
    private static TelephonyManager getTelephonyManager(Context paramContext, String paramString) {
        if (paramContext == null) {
            return null;
        }
        Object service = paramContext.getSystemService(paramString);
        return (service instanceof TelephonyManager) ? (TelephonyManager) service : null;
    }
  
  /**
   * Accepts 11 to 19 characters, measured before trimming, that are not all one character. A
   * 15-digit id passes, while a 10-digit one or fifteen zeros fails.
   */
  private static Boolean isValidId(String paramString) {
    if (paramString == null)
      return false; 
    int length = paramString.length();
    return length > 10 && length < 20 && !isRepeatedChars(paramString.trim()).booleanValue();
  }

    /**
     * 获取当前手机的IMSI
     * @param context
     * @return
     * @description
     * <pre>
     * getSubscriberIds的执行过程与上面getDeviceIds一致
     * </pre>
     */
  public static List getSubscriberIds(Context context) {
    String[] serviceNames = DeviceIdUtil.serviceNames;
    int j = serviceNames.length;
    Map<String, String> result = new HashMap<String, String>();
    java.util.List ids = new ArrayList();
    List telephonyList = new ArrayList();
    int i = 0;
    while (i < j) {
        String str = serviceNames[i];
        TelephonyManager tm = getTelephonyManager(context, str);
        if (tm != null) {
            String id = tm.getSubscriberId();
            if (id != null && isValidId(id.trim())) {
                telephonyList.add(id);
            }
        }
        i++;
    }

    //高通双卡获取IMSI
    java.util.List qualcommIds = getQualcommSimIds(context, 1);
    if (qualcommIds != null && qualcommIds.size() > 0) {
        telephonyList.addAll(qualcommIds);
    }

    //联发科双卡中的IMSI
    java.util.List mtkIds = getMtkSimIds(context, 1);
    if (mtkIds != null && mtkIds.size() > 0) {
        telephonyList.addAll(mtkIds);
    }

    //联发科二代双卡中的IMSI
    java.util.List mtkSecondIds = getMtkSecondSimIds(context, 1);
    if (mtkSecondIds != null && mtkSecondIds.size() > 0) {
        telephonyList.addAll(mtkSecondIds);
    }

    //Android L及以上中的IMSI
    java.util.List androidLIds = getAndroidLSimIds(context, 1);
    if (androidLIds != null && androidLIds.size() > 0) {
        telephonyList.addAll(androidLIds);
    }
    Iterator itr = telephonyList.iterator();
    while (itr.hasNext()) {
        String id = (String) itr.next();
        if (id != null && isValidId(id.trim())) {
            result.put(id, "");
        }
    }

    Iterator mapItr = result.keySet().iterator();
    while (mapItr.hasNext()) {
        String key = (String) mapItr.next();
        ids.add(key);
    }
    return ids;
  }
  
  private static List getMtkSimIds(Context paramContext, int paramInt) {
    List list = null;
    try {
      TelephonyManager telephonyManager = getPhoneManager(paramContext);
      if (telephonyManager == null)
        return list; 
      Integer first = 0;
      Integer end = 1;
      // Slot indexes default to 0 and 1 and are replaced by the GEMINI_SIM_1 and GEMINI_SIM_2
      // constants when these exist. A missing field only restores the defaults, but a missing
      // class ends the route with null.
      Class telephonyClass = Class.forName("com.android.internal.telephony.Phone");
      try {
        Field f1 = telephonyClass.getField("GEMINI_SIM_1");
        f1.setAccessible(true);
        first = (Integer)f1.get(null);
        Field f2 = telephonyClass.getField("GEMINI_SIM_2");
        f2.setAccessible(true);
        end = (Integer)f2.get(null);
      } catch (Exception e) {
        first = 0;
        end = 1;
      }
      String method = "";
      if (paramInt == 0) {
        method = "getDeviceIdGemini";
      } else if (paramInt == 1) {
        method = "getSubscriberIdGemini";
      }
      // With a paramInt other than 0 or 1 the method name stays empty, the lookup throws, and the
      // route returns null.
      Method getIds = TelephonyManager.class.getDeclaredMethod(method, new Class[] { int.class });
      String id1 = ((String)getIds.invoke(telephonyManager, new Object[] { first })).trim();
      String id2 = ((String)getIds.invoke(telephonyManager, new Object[] { end })).trim();
      list = new ArrayList();
      if (isValidId(id1).booleanValue())
        list.add(id1); 
      if (isValidId(id2).booleanValue())
        list.add(id2); 
    } catch (Exception e) {
      Logger.log("getMtkDoubleSimNumber : " + e.getMessage());
    } 
    return list;
  }
  
  /**
   * Returns the empty string when there is no phone service.
   */
  public static String getSimOperator(Context paramContext) {
    TelephonyManager telephonyManager = getPhoneManager(paramContext);
    return (telephonyManager == null) ? "" : telephonyManager.getSimOperator();
  }
  
  private static List getMtkSecondSimIds(Context paramContext, int paramInt) {
    List list = null;
    TelephonyManager telephonyManager = null;
    try {
      telephonyManager = getPhoneManager(paramContext);
      if (telephonyManager == null)
        return list; 
      Integer first = 0;
      Integer end = 1;
      Class telephonyClass = Class.forName("com.android.internal.telephony.Phone");
      try {
        Field f1 = telephonyClass.getField("GEMINI_SIM_1");
        f1.setAccessible(true);
        first = (Integer)f1.get(null);
        Field f2 = telephonyClass.getField("GEMINI_SIM_2");
        f2.setAccessible(true);
        end = (Integer)f2.get(null);
      } catch (Exception e) {
        first = 0;
        end = 1;
      }
      // getDefault is invoked with each slot index to get one manager per slot. A null manager or
      // id throws inside the try, so the route returns null.
      Method method = TelephonyManager.class.getMethod("getDefault", new Class[] { int.class });
      TelephonyManager tm1 = (TelephonyManager)method.invoke(telephonyManager, new Object[] { first });
      TelephonyManager tm2 = (TelephonyManager)method.invoke(telephonyManager, new Object[] { end });
      //判断，来决定获取IMEI or IMSI
      String id1 = "";
      String id2 = "";
      // Unlike getMtkSimIds, a paramInt outside 0 and 1 leaves both ids empty, so this route
      // returns an empty list, not null.
      if (paramInt == 0) {
        id1 = tm1.getDeviceId().trim();
        id2 = tm2.getDeviceId().trim();
      } else if (paramInt == 1) {
        id1 = tm1.getSubscriberId().trim();
        id2 = tm2.getSubscriberId().trim();
      }
       
      list = new ArrayList();
      if (isValidId(id1).booleanValue())
        list.add(id1); 
      if (isValidId(id2).booleanValue())
        list.add(id2); 
    } catch (Exception e) {
      Logger.log("getMtkSecondDoubleSimNumber : " + e.getMessage());
    } 
    return list;
  }
  
  /**
   * Built from the lowercased country and language. Results: zh_CN gives "zh-cn", zh_TW
   * gives "zh-tw", pt_BR gives "pt-br", pt_PT gives "pt-pt", and any English locale gives "en".
   * Otherwise the country code is returned, e.g. fr_FR gives "fr" and zh_HK gives "hk".
   */
  public static String getLocale(Context paramContext) {
    Locale locale = paramContext.getResources().getConfiguration().locale;
    String country = locale.getCountry().toLowerCase();
    String language = locale.getLanguage().toLowerCase();
    String localeCode = country;
    if ("zh".equals(language)) {
      if ("cn".equals(country)) {
        localeCode = "zh-cn";
      } else if ("tw".equals(country)) {
        localeCode = "zh-tw";
      } else {
          localeCode = country;
      }
    } else if ("pt".equals(language)) {
      if ("br".equals(country)) {
        localeCode = "pt-br";
      } else if ("pt".equals(country)) {
        localeCode = "pt-pt";
      } else {
          localeCode = country;
      }
    } else if ("en".equals(language)) {
      localeCode = "en";
    }
    return localeCode;
  }
  
  private static List getAndroidLSimIds(Context paramContext, int paramInt) {
    List list = null;
    try {
      TelephonyManager tm = getPhoneManager(paramContext);
      if (tm == null)
        return list; 
      Integer first = 0;
      Integer end = 1;
      // The slot constants come from SIM_ID_1 and SIM_ID_2 here, with the same 0 and 1 fallback as
      // the other routes.
      Class phoneCommonClass = Class.forName("com.android.internal.telephony.PhoneConstants");
      try {
        Field f1 = phoneCommonClass.getField("SIM_ID_1");
        f1.setAccessible(true);
        first = (Integer)f1.get(null);
        Field f2 = phoneCommonClass.getField("SIM_ID_2");
        f2.setAccessible(true);
        end = (Integer)f2.get(null);
      } catch (Exception e) {
        first = 0;
        end = 1;
      }
      String id1 = "";
      String id2 = "";
      if (paramInt == 0) {
        Method method = TelephonyManager.class.getDeclaredMethod("getDeviceId", new Class[] { int.class });
        String tmpid1 = (String)method.invoke(tm, new Object[] { first });
        // A null result throws on isEmpty and ends the route with null. An empty one leaves the id
        // empty, so validation rejects it.
        if (!tmpid1.isEmpty()) {
          id1 = tmpid1.trim();
        }
        String tmpid2 = (String)method.invoke(tm, new Object[] { end });
        if (!tmpid2.isEmpty()) {
          id2 = tmpid2.trim();
        }
      } else if (paramInt == 1) {
        Method method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", new Class[] { int.class });
        String tmpid1 = (String)method.invoke(tm, new Object[] { first });
        if (!tmpid1.isEmpty()) {
          id1 = tmpid1.trim();
        }
        String tmpid2 = (String)method.invoke(tm, new Object[] { end });
        if (!tmpid2.isEmpty()) {
          id2 = tmpid2.trim();
        }
      }
      list = new ArrayList();
      if (isValidId(id1).booleanValue())
        list.add(id1); 
      if (isValidId(id2).booleanValue())
        list.add(id2); 
    } catch (Exception e) {
      Logger.log("getAndroidLDoubleSimNumber : " + e.getMessage());
    } 
    return list;
  }

    /**
     * Works like getTelephonyManager with the fixed name "phone". The routes that call it stop
     * with null when it finds no manager.
     */
    private static TelephonyManager getPhoneManager(Context paramContext) {
        if (paramContext == null) {
            return null;
        }
        Object service = paramContext.getSystemService("phone");
        return (service instanceof TelephonyManager) ? (TelephonyManager) service : null;
    }
}
