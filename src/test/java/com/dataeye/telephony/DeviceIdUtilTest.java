/*
 * Robolectric tests for DeviceIdUtil's readers of phone ids, SIM operator and locale. They feed
 * values through the application's ShadowTelephonyManager, or through a ContextWrapper that
 * answers one service name with a chosen object, such as a dual-SIM manager or null. Id lists are
 * compared as sets after checking that no id appears twice. The locale cases build a context from
 * a Configuration with the wanted Locale.
 */
package com.dataeye.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {
  private Application app;
  private ShadowTelephonyManager telephony;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
  }

  /**
   * Fails if the list holds an id twice, then returns the ids as a set so the comparison ignores
   * their order.
   */
  private static HashSet<Object> set(List list) {
    assertEquals("no id twice", new HashSet<Object>(list).size(), list.size());
    return new HashSet<Object>(list);
  }

  /** A context whose given service name answers with the given object, as a device's would. */
  private Context withService(final String name, final Object service) {
    return new ContextWrapper(app) {
      @Override
      public Object getSystemService(String requested) {
        // Any other service name falls through to the application, so the telephony shadow still
        // answers those.
        return name.equals(requested) ? service : super.getSystemService(requested);
      }
    };
  }

  @Test
  public void getDeviceIdsCollectsEachSlotOnce() {
    telephony.setDeviceId("356938035643809");
    // The same id is reported both without a slot and for slot 0, so the result has to contain it
    // only once.
    telephony.setDeviceId(0, "356938035643809");
    telephony.setDeviceId(1, "356938035643817");

    assertEquals(new HashSet<Object>(Arrays.asList("356938035643809", "356938035643817")),
        set(DeviceIdUtil.getDeviceIds(app)));
  }

  @Test
  public void getSubscriberIdsReadsTheImsi() {
    telephony.setSubscriberId("460001234567890");

    assertEquals(Arrays.asList("460001234567890"), DeviceIdUtil.getSubscriberIds(app));
  }

  @Test
  public void idsOutsideElevenToNineteenCharactersOrOfOneCharacterAreDropped() {
    // These ids are 15, 10 and 20 characters long, and the first repeats one character. All three
    // must be dropped, leaving an empty list.
    telephony.setDeviceId("111111111111111");
    telephony.setDeviceId(0, "1234567890");
    telephony.setDeviceId(1, "12345678901234567890");
    assertEquals(0, DeviceIdUtil.getDeviceIds(app).size());

    // At 11 and 19 characters these sit exactly on the bounds, so both are kept.
    telephony.setDeviceId(0, "12345678901");
    telephony.setDeviceId(1, "1234567890123456789");
    assertEquals(new HashSet<Object>(Arrays.asList("12345678901", "1234567890123456789")),
        set(DeviceIdUtil.getDeviceIds(app)));
  }

  @Test
  public void getQualcommSimIdsReadsBothSlotsOrNullWithoutTheApi() {
    // Under the name phone_msim the context returns the dual-SIM stub, which holds two device ids
    // and two subscriber ids.
    Context qualcomm = withService("phone_msim", new MSimTelephonyManager(
        new String[] {"356938035643809", "356938035643817"},
        new String[] {"460001234567890", "460011234567891"}));

    // Argument 0 returns both slots' device ids in slot order, and argument 1 returns both
    // subscriber ids.
    assertEquals(Arrays.asList("356938035643809", "356938035643817"),
        DeviceIdUtil.getQualcommSimIds(qualcomm, 0));
    assertEquals(Arrays.asList("460001234567890", "460011234567891"),
        DeviceIdUtil.getQualcommSimIds(qualcomm, 1));
    // getDeviceIds also has to pick up the two dual-SIM device ids when that service is present.
    assertEquals(set(Arrays.asList("356938035643809", "356938035643817")),
        set(DeviceIdUtil.getDeviceIds(qualcomm)));
    // The plain application has no phone_msim service, so the result is null rather than an empty
    // list.
    assertNull(DeviceIdUtil.getQualcommSimIds(app, 0));
  }

  @Test
  public void getSimOperatorOrEmptyWithoutAPhoneService() {
    telephony.setSimOperator("46001");

    assertEquals("46001", DeviceIdUtil.getSimOperator(app));
    // If the phone service lookup returns null, the operator comes back as an empty string.
    assertEquals("", DeviceIdUtil.getSimOperator(withService(Context.TELEPHONY_SERVICE, null)));
  }

  /**
   * Builds a context whose configuration carries only the given locale, so getLocale reads nothing
   * else.
   */
  private String localeOf(Locale locale) {
    Configuration configuration = new Configuration();
    configuration.setLocale(locale);
    return DeviceIdUtil.getLocale(app.createConfigurationContext(configuration));
  }

  @Test
  public void getLocaleNamesEachBranch() {
    // Chinese and Portuguese get a country suffix that depends on the script or country, while any
    // other language, such as US English or French, is reduced to its language code.
    assertEquals("zh-cn", localeOf(Locale.SIMPLIFIED_CHINESE));
    assertEquals("zh-tw", localeOf(Locale.TRADITIONAL_CHINESE));
    assertEquals("pt-br", localeOf(new Locale("pt", "BR")));
    assertEquals("pt-pt", localeOf(new Locale("pt", "PT")));
    assertEquals("en", localeOf(Locale.US));
    assertEquals("fr", localeOf(Locale.FRANCE));
  }
}
