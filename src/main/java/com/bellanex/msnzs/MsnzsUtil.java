/*
 * Static helpers for a Unity app, each of which first reloads the shared activity field from
 * UnityPlayer.currentActivity. They copy text to the clipboard, build or restore a device
 * identifier, keep an integer data version, read package details, or add an image file to the
 * gallery. The identifier and the data version live in one private preferences file.
 * UniqueRandomID reads activity without setting it, so a caller that assigns the field must run
 * first.
 */
package com.bellanex.msnzs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.UUID;

public class MsnzsUtil {
	
	/**
	 * Reassigned by every public entry point before use. UniqueRandomID relies on GenerateUUID
	 * having just set it.
	 */
	public static Activity activity;

	private static ClipboardManager myClipboard = null;
	private static ClipData myClip;
	
	public static void CopyUserID(String userId) {
		activity = UnityPlayer.currentActivity;
		// Clipboard work is posted to the UI thread, so the copy happens after this method
		// returns, not during the call.
		activity.runOnUiThread(new Runnable() {   
		    @Override
		    public void run() {
		    	// The clipboard manager is fetched once and cached in the static field, so later
		    	// copies reuse it.
		    	if (null == myClipboard)
		    		myClipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		    	myClip = ClipData.newPlainText("text", userId);
		    	myClipboard.setPrimaryClip(myClip);
		    }
		}); 
	}
	
	/**
	 * 获取用户设备唯一标识码
	 * */
	static public String GenerateUUID() {		
		String uuid = null;
		try {
			activity = UnityPlayer.currentActivity;
			final TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

			final String deviceId = tm.getDeviceId();
			final String simSerialNumber = tm.getSimSerialNumber();
			final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An android id shorter than 10 characters is replaced by the stored random id. A null
			// id throws here and reaches the same fallback through the catch block.
			if (androidId.equals("") || androidId.length() < 10)
				uuid = UniqueRandomID();
			else {
				// The 128-bit UUID takes the android id hash as its high 64 bits. The low 64 bits
				// hold the device id hash shifted into the upper 32, OR-ed with the SIM serial
				// hash masked to 32 bits. The mask stops a negative hash, e.g. -1, from
				// sign-extending over the device id half. A null device id or serial throws and
				// falls back to the random id.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long)deviceId.hashCode() << 32) | (simSerialNumber.hashCode() & 0xffffffffL));
				uuid = deviceUuid.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

			uuid = UniqueRandomID();
		}

		return uuid;
	}
	static String UniqueRandomID(){
		// The random UUID is created only when none is stored and is committed synchronously.
		// Every later fallback returns that same value while the app's preferences survive.
		SharedPreferences sp=activity.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
		String id=sp.getString("PREF_UNIQUE_ID", null);
		if(id==null)
		{
			id=UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PREF_UNIQUE_ID", id);
			editor.commit();
		}
		return id;
	}
	
	static public int GetDataVersion()
	{
		activity = UnityPlayer.currentActivity;
		SharedPreferences sp=activity.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
		// Returns 0 until SetDataVersion has stored a value in the same preferences file.
		return sp.getInt("USER_DATA_VERSION", 0);
	}
	
	static public void SetDataVersion(int newVersion)
	{
		activity = UnityPlayer.currentActivity;
		SharedPreferences sp=activity.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("USER_DATA_VERSION", newVersion);
		edit.commit();
	}
	
	static public long GetSystemRunTime()
	{
		// Milliseconds since boot, including time the device spent asleep.
		return  SystemClock.elapsedRealtime();
	}
	
	static public String GetVersionName()
	{
		String version="";
		try {
			activity = UnityPlayer.currentActivity;
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			// Any lookup failure is swallowed, leaving the empty string as the result.
			version = packageInfo.versionName;
		} catch (Exception e) {
		}
		
		return version;
	}
	
	static public String GetPackageName()
	{
		String packageName = "";
		try {
			activity = UnityPlayer.currentActivity;
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (Exception e) {
		}
		
		return packageName;
	}
	
	static public void SaveImageToGallery(String path){
		try {
			activity = UnityPlayer.currentActivity;
			//把文件插入到系统图库
			File file = new File(path); 
			// The file is inserted through MediaStore, then a media scan of its path is broadcast.
			// Any exception is swallowed, so the caller gets no sign of whether the image was
			// saved.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(),file.getAbsolutePath(), file.getName(), null);
			//通知图库更新
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+file.getPath())));
		}
			catch (Exception e) {
		}
	}
}
