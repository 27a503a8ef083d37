/*
 * Robolectric tests for the static MsnzsUtil calls a Unity game makes: copying to the clipboard,
 * building a UUID and its stored fallback, a data version, the clock, manifest lookups and saving
 * an image to the gallery. Each test gets a fresh Activity from setUp and publishes it in
 * UnityPlayer.currentActivity, so that assignment must come before any MsnzsUtil call. Phone ids
 * are fed in through the ShadowTelephonyManager of that same Activity. Results are read back
 * through Robolectric shadows of the clipboard, the content resolver and the application's
 * broadcasts.
 */
package com.bellanex.msnzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MsnzsUtilTest {
	/**
	 * Gives each test its own directory for the image files, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the Activity through its create, start and resume steps, so it is a live
		// Context when the utility uses it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void copyUserIdPutsTheIdOnTheClipboard() {
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// Both checks read the same ClipboardManager, so the second copy must replace the first
		// clip rather than add a second one.
		MsnzsUtil.CopyUserID("user-1");
		assertEquals("user-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		MsnzsUtil.CopyUserID("user-2");
		assertEquals("user-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Returns the shadow of the Activity's own phone service, so its setters change the values
	 * MsnzsUtil reads through that Activity.
	 */
	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * Sets both phone ids before the call, because the UUID is computed from their values at the
	 * moment GenerateUUID runs.
	 */
	private String uuidOf(String deviceId, String simSerial) {
		ShadowTelephonyManager telephony = telephony();
		telephony.setDeviceId(deviceId);
		telephony.setSimSerialNumber(simSerial);
		return MsnzsUtil.GenerateUUID();
	}

	@Test
	public void generateUuidJoinsAndroidIdDeviceIdAndSimSerial() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

		String id = uuidOf("356938035643809", "89860112345678901234");
		// The expected UUID puts the Android id's hash in the high 64 bits and packs the device
		// id's hash above the SIM serial's hash in the low 64. The mask matters: if the serial's
		// hash were -1, sign extension would make it 0xffffffffffffffff and the OR would wipe out
		// the device id's half, but masked it is 0x00000000ffffffff.
		assertEquals(new UUID("9774d56d682e549c".hashCode(),
				((long)"356938035643809".hashCode() << 32) | ("89860112345678901234".hashCode() & 0xffffffffL)).toString(), id);
		// Swapping the two ids moves each hash into the other half of the low bits, so the result
		// must differ.
		assertNotEquals(id, uuidOf("89860112345678901234", "356938035643809"));
	}

	@Test
	public void generateUuidFallsBackToOneStoredRandomId() {
		// With the read-phone-state permission turned off, the phone ids can't be read and
		// GenerateUUID has to take its fallback path.
		telephony().setReadPhoneStatePermission(false);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String stored = uuidOf("356938035643809", "89860112345678901234");
		// A second call has to return the same value, so the fallback id is stored once rather
		// than drawn again on each call.
		assertEquals(stored, MsnzsUtil.GenerateUUID());

		telephony().setReadPhoneStatePermission(true);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "123456789");
		// The permission is back and the Android id has changed, yet the stored value still wins,
		// so once it is written it takes precedence over fresh inputs.
		assertEquals(stored, MsnzsUtil.GenerateUUID());
		// The value lives in the SharedPreferences file PREF_UNIQUE_ID under a key of the same
		// name.
		assertEquals(stored, activity.getSharedPreferences("PREF_UNIQUE_ID", 0).getString("PREF_UNIQUE_ID", null));
	}

	@Test
	public void dataVersionIsZeroUntilSet() {
		assertEquals(0, MsnzsUtil.GetDataVersion());
		MsnzsUtil.SetDataVersion(3);
		assertEquals(3, MsnzsUtil.GetDataVersion());
	}

	@Test
	public void systemRunTimeGrowsWithTheClock() {
		long before = MsnzsUtil.GetSystemRunTime();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		// Advancing the shadow clock by 1500 ms must raise the reading by exactly 1500, so the
		// value is in milliseconds from a clock that Robolectric controls.
		assertEquals(before + 1500, MsnzsUtil.GetSystemRunTime());
	}

	@Test
	public void versionAndPackageNameAreTheManifestsOrEmptyWhenTheLookupThrows() {
		// These are the version name and package name of the test app's manifest.
		assertEquals("1.0", MsnzsUtil.GetVersionName());
		assertEquals("com.bellanex.msnzs", MsnzsUtil.GetPackageName());

		// With no current Activity the lookup throws, and both calls must swallow that and return
		// an empty string.
		UnityPlayer.currentActivity = null;
		assertEquals("", MsnzsUtil.GetVersionName());
		assertEquals("", MsnzsUtil.GetPackageName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveImageToGalleryInsertsTheImageAndAsksForAScan() throws Exception {
		File image = folder.newFile("shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

		// A path to a file that doesn't exist must lead to no MediaStore insert.
		MsnzsUtil.SaveImageToGallery(new File(folder.getRoot(), "missing.png").getPath());
		assertEquals(0, resolver.getInsertStatements().size());

		MsnzsUtil.SaveImageToGallery(image.getPath());
		assertEquals(1, resolver.getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast is taken because the scan request is expected to follow any earlier
		// broadcasts.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.parse("file://" + image.getPath()), scan.getData());
	}
}
