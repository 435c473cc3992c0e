/*
 * Checks the launch screen with Robolectric. Its wifi label depends on the connected network's
 * SSID, and the start button stores the camera's fixed network settings and opens Video for a live
 * stream. startOn sets the fake connection info before it builds the activity, because the label
 * is already read right after setup.
 */
package com.velsanex.yydcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.velsanex.yydcamera.utils.Utils;

import iMVR.com.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The SSID goes onto a shadow WifiInfo, and that info is installed in the shadow WifiManager
	 * before the activity is created, so the activity sees this network as soon as it starts.
	 */
	private static MainActivity startOn(String ssid) {
		Context app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void showsSsidCheckAndOpensVideoWithFixedSettings() {
		// Two separate activities are built: one on an unrelated SSID and one on a matching SSID.
		// The label text differs between them.
		assertEquals("falsexxx", ((TextView) startOn("Office").findViewById(R.id.txt_wifi)).getText().toString());
		MainActivity activity = startOn("Camera360");
		assertEquals("truexxx", ((TextView) activity.findViewById(R.id.txt_wifi)).getText().toString());

		activity.findViewById(R.id.btn_activity).performClick();
		// Both preference files have to hold the same user number and address after the click.
		for (String name : new String[] {"MLGNoconfig", "MNetconfig"}) {
			SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
			assertEquals(10000, prefs.getInt("No", 0));
			assertEquals("192.168.1.1", prefs.getString("netip", null));
		}
		// This returns the intent that the button click recorded as started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Video.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		// Type 1 makes Video open the network stream instead of playing a file. The photos path is
		// passed as "file", which Video hands to VideoView as the place to save to.
		assertEquals(1, extras.getInt("type"));
		assertEquals("192.168.1.1", extras.getString("IP"));
		assertEquals("40003", extras.getString("PORT"));
		assertEquals(10000, extras.getInt("CHANNEL"));
		assertEquals(1280, extras.getInt("width"));
		assertEquals(Utils.getPhotosPath(activity), extras.getString("file"));
	}
}
