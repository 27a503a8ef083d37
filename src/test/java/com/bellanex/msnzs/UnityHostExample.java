/*
 * Runs each MsnzsUtil and DeviceIdUtil call once, in the way a Unity game's script would, and
 * prints the results instead of asserting them. It first takes the Unity player's role by building
 * an Activity and storing it in UnityPlayer.currentActivity, which has to happen before any
 * MsnzsUtil call. Next it fills the emulated phone with fixed ids through the Activity's
 * ShadowTelephonyManager. It then calls the clipboard, UUID, version, clock and gallery jobs, and
 * finally passes the same Activity straight to the DeviceIdUtil readers as their Context.
 */
package com.bellanex.msnzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dataeye.telephony.DeviceIdUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The example: does the Unity player's part (an Activity in UnityPlayer.currentActivity), then calls
 * each job as a game's script would and prints what it returns. Run with
 * {@code mvn -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every MsnzsUtil call below reaches the app through this field, so it is set before the
		// first call.
		UnityPlayer.currentActivity = activity;
		// The emulated phone's ids, as a real device would report them.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The shadow set here belongs to the Activity's own phone service, so these ids are the
		// ones that both GenerateUUID and DeviceIdUtil read.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("356938035643809");
		phone.setSimSerialNumber("89860112345678901234");
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");

		MsnzsUtil.CopyUserID("player-42");
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("CopyUserID(\"player-42\") -> clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
		// With the Android id, device id and SIM serial all set, this prints the UUID built from
		// their hashes rather than a stored fallback.
		System.out.println("GenerateUUID() -> " + MsnzsUtil.GenerateUUID());
		MsnzsUtil.SetDataVersion(2);
		System.out.println("SetDataVersion(2); GetDataVersion() -> " + MsnzsUtil.GetDataVersion());
		System.out.println("GetSystemRunTime() -> " + MsnzsUtil.GetSystemRunTime());
		System.out.println("GetVersionName() -> " + MsnzsUtil.GetVersionName());
		System.out.println("GetPackageName() -> " + MsnzsUtil.GetPackageName());

		// A real 8 by 8 PNG is written to a temporary file, so SaveImageToGallery has an existing
		// image to insert. The file is deleted when the JVM exits.
		File shot = File.createTempFile("screenshot", ".png");
		shot.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MsnzsUtil.SaveImageToGallery(shot.getPath());
		// Prints how many MediaStore rows the save added and the whole list of broadcasts, where
		// the media-scan request should appear.
		System.out.println("SaveImageToGallery(" + shot.getPath() + ") -> MediaStore rows inserted: "
				+ shadowOf(activity.getContentResolver()).getInsertStatements().size() + ", broadcast: "
				+ shadowOf(activity.getApplication()).getBroadcastIntents());

		// The DeviceIdUtil calls take the Context as a parameter instead of reading
		// UnityPlayer.currentActivity.
		System.out.println("DeviceIdUtil.getDeviceIds -> " + DeviceIdUtil.getDeviceIds(activity));
		System.out.println("DeviceIdUtil.getSubscriberIds -> " + DeviceIdUtil.getSubscriberIds(activity));
		// This context offers no dual-SIM service, and DeviceIdUtilTest expects null for the plain
		// app context in that case.
		System.out.println("DeviceIdUtil.getQualcommSimIds(0) -> " + DeviceIdUtil.getQualcommSimIds(activity, 0));
		// The quotes make an empty operator string visible in the output.
		System.out.println("DeviceIdUtil.getSimOperator -> \"" + DeviceIdUtil.getSimOperator(activity) + "\"");
		System.out.println("DeviceIdUtil.getLocale -> " + DeviceIdUtil.getLocale(activity));
	}
}
