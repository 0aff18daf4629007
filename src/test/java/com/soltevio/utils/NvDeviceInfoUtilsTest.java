/*
 * Tests NvDeviceInfoUtils against Robolectric's shadowed telephony, Wi-Fi, connectivity, sensor
 * and settings services. Each test sets a shadow's state, then checks what the utility derives
 * from it. That covers the device id taken from IMEI, MAC or Android id, and the operator name
 * from the subscriber id. It also covers network type names, zip extraction, sensor support, the
 * browser intent and the media-scan callback to native code.
 */
package com.soltevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soltevio.NativeSide;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NvDeviceInfoUtilsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Activity activity;
	private NvDeviceInfoUtils utils;

	@Before
	public void setUp() {
		NativeSide.lines.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The permission is granted up front so telephony reads such as the device id and
		// subscriber id are allowed.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		utils = new NvDeviceInfoUtils(activity);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void deviceIdIsTheImei() {
		// A normal IMEI is used as is, after the Android- prefix, even when a MAC is also
		// available.
		shadowOf(telephony()).setDeviceId("865123456789012");
		setMac("02:11:22:33:44:55");
		assertEquals("Android-865123456789012", utils.getAndroidDeviceId());
	}

	@Test
	public void deviceIdOfOneRepeatedCharacterFallsBackToMacThenAndroidId() {
		// An all-zero IMEI is rejected and the MAC is used next, marked mac-.
		shadowOf(telephony()).setDeviceId("000000000000000");
		setMac("02:11:22:33:44:55");
		assertEquals("Android-mac-02:11:22:33:44:55", utils.getAndroidDeviceId());

		// With the MAC cleared, the Android id is used, marked androidId-.
		setMac(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("Android-androidId-9774d56d682e549c", utils.getAndroidDeviceId());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletUsesTheMac() {
		shadowOf(telephony()).setDeviceId("865123456789012");
		setMac("02:11:22:33:44:55");
		assertEquals("Android-mac-02:11:22:33:44:55", utils.getAndroidDeviceId());
	}

	@Test
	public void versionsAndMarket() {
		assertEquals("Android 15", utils.getSystemVersion());
		assertEquals("1", utils.getPackageVersion());
		assertEquals("tencentstore", utils.getMarket());
	}

	@Test
	public void operatorFromTheSubscriberId() {
		// The subscriber id's leading digits pick the name. After 460, 00 and 02 give one name, 01
		// another and 03 a third. Another country prefix or a null id gives "Operator: null".
		String[][] cases = {{"460001234567890", "China Mobile"}, {"460021234567890", "China Mobile"},
				{"460011234567890", "China Unicom"}, {"460031234567890", "China Telecom"},
				{"310260000000000", "Operator: null"}, {null, "Operator: null"}};
		for (String[] c : cases) {
			shadowOf(telephony()).setSubscriberId(c[0]);
			// c[0] is also the assertion message, so a failure names the subscriber id.
			assertEquals(c[0], c[1], utils.getOperatorName());
		}
	}

	@Test
	public void networkTypes() {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.clearAllNetworks();
		// With no networks and no active one, the list of all types is empty and the active type
		// is "NONE".
		connectivity.setActiveNetworkInfo(null);
		assertEquals("", utils.getAllNetworkType());
		assertEquals("NONE", utils.getActiveNetworkType());

		// Each case holds the connectivity type, the mobile subtype and the expected name: EDGE
		// maps to 2G, HSDPA to 3G and LTE to 4G.
		Object[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, "WIFI"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, "3G"},
				{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"}};
		for (Object[] c : cases) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, (Integer) c[0],
					(Integer) c[1], true, NetworkInfo.State.CONNECTED);
			// The Wi-Fi entry is cleared each time so only this case's network is listed; the list
			// then reads its name followed by &.
			connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
			connectivity.setNetworkInfo((Integer) c[0], info);
			connectivity.setActiveNetworkInfo(info);
			assertEquals(c[2] + "&", utils.getAllNetworkType());
			assertEquals(c[2], utils.getActiveNetworkType());
		}
	}

	@Test
	public void unpackZip() throws Exception {
		File dir = temp.newFolder();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")))) {
			// A directory entry comes before the file inside it, and b.txt sits at the top level.
			zip.putNextEntry(new ZipEntry("fonts/"));
			zip.putNextEntry(new ZipEntry("fonts/a.txt"));
			zip.write("font a".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("b.txt"));
			zip.write("b".getBytes(StandardCharsets.UTF_8));
		}
		// The directory goes in with a trailing slash and the zip's file name goes separately; the
		// archive sits inside the directory it unpacks into.
		String destDir = dir.getPath() + "/";

		assertTrue(utils.unpackZip(destDir, "pack.zip"));
		assertEquals("font a", new String(Files.readAllBytes(new File(dir, "fonts/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("b", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
		// A missing archive returns false rather than throwing.
		assertFalse(utils.unpackZip(destDir, "missing.zip"));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "up.zip")))) {
			// An entry named ../up.txt would land beside the directory; unpackZip returns false
			// and nothing appears there.
			zip.putNextEntry(new ZipEntry("../up.txt"));
		}
		assertFalse(utils.unpackZip(destDir, "up.zip"));
		assertFalse(new File(dir.getParentFile(), "up.txt").exists());
	}

	@Test
	public void supportedSensor() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Only the gyroscope is registered, so pressure reports false.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertTrue(utils.isSupportSensor(Sensor.TYPE_GYROSCOPE));
		assertFalse(utils.isSupportSensor(Sensor.TYPE_PRESSURE));
	}

	@Test
	public void openBrowserSendsActionView() {
		utils.openBrowser("https://example.com/page");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/page"), intent.getData());
	}

	@Test
	public void mediaScanCompletedTellsNativeCodeItsId() throws Exception {
		// The int constructor is reached by reflection with setAccessible; the id 42 comes back in
		// the scan callback, while the path and the null Uri do not appear in it.
		Constructor<NvAndroidMediaScanListener> jni = NvAndroidMediaScanListener.class.getDeclaredConstructor(int.class);
		jni.setAccessible(true);
		jni.newInstance(42).onScanCompleted("/sdcard/DCIM/clip.mp4", null);
		// Joining all lines checks that exactly one callback was recorded.
		assertEquals(NativeSide.line("notifyScanCompleted", 42), String.join("\n", NativeSide.lines));
	}
}
