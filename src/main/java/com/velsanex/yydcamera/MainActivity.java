/*
 * Shows Wi-Fi connection details and, on a button tap, stores fixed connection settings in two
 * preference files and starts the Video activity with those values in a Bundle. Native decoder
 * methods are declared, and the two native libraries are loaded in a static initializer and again
 * in onCreate.
 */
package com.velsanex.yydcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsanex.yydcamera.utils.Utils;

import iMVR.com.Video;

public class MainActivity extends Activity {
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	static
	{
		// The static block runs once when the class is initialized, before any instance exists.
		System.loadLibrary("ffmpeg");
		System.loadLibrary("iMVR");
	}
	//动态库接口
	public native int InitDecoder();
	public native int DecoderNal(byte[] in, int insize, byte[] out);//返回解码帧大小
	public native int UninitDecoder();
	public native int SleepMS(int sleepms);
	public String getMacAddress() {
		// Each Wi-Fi getter falls back to "NULL" or 0 when no connection info was obtained.
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
	}

	public String getBSSID() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
	}

	public int getIpAddress() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
	}

	public int getNetWordId() {
		return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
	}

	public String getWifiInfo() {
		return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//动态库调用
		System.loadLibrary("ffmpeg");
		System.loadLibrary("iMVR");

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// The connection info is a snapshot from creation time and is not refreshed later.
		mWifiInfo = mWifiManager.getConnectionInfo();

		String str = "getMacAddress--->" + getMacAddress() 
					+ "\n getBSSID--->"	+ getBSSID() 
					+ "\n getIpAddress--->" + getIpAddress()
					+ "\n getNetWordId--->"	+ getNetWordId()
					+ "\n getWifiInfo--->" + getWifiInfo();
		
		TextView txt = findViewById(R.id.txt_wifi);
		// Shows whether the SSID equals a fixed name, followed by "xxx". getSSID wraps names in
		// double quotes, hence the escaped quotes in the literal. No connection info, or no SSID,
		// shows false.
		txt.setText((mWifiInfo != null && "\"Camera360\"".equals(mWifiInfo.getSSID())) + "xxx");
		
		findViewById(R.id.btn_activity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentNo = 10000;
				String currentip = "192.168.1.1";
				// The port goes only into the Bundle, not into either preference file.
				String currentPort = "40003";
				int currenvideo = 0;
				int currentformat = 0;
				int currentlanguage = 0;
				
				
				Log.i("111111111", "1111111111111111");
				
				// The same five values are written under identical keys to both preference files;
				// commit writes synchronously on the UI thread.
				SharedPreferences preferences = MainActivity.this.getSharedPreferences("MLGNoconfig", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("No", currentNo);
				editor.putString("netip", currentip);
				editor.putInt("videotype", currenvideo);
				editor.putInt("formattype", currentformat);
				editor.putInt("languagetype", currentlanguage);
				editor.commit();
				
				preferences = MainActivity.this.getSharedPreferences("MNetconfig", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = preferences.edit();
				editor2.putInt("No", currentNo);
				editor2.putString("netip", currentip);
				editor2.putInt("videotype", currenvideo);
				editor2.putInt("formattype", currentformat);
				editor2.putInt("languagetype", currentlanguage);
				editor2.commit();
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Video.class);
				Bundle bundle = new Bundle();
				// CHANNELS carries the video type value and CHANNEL carries the number 10000,
				// along with a fixed 1280 by 720 size and the photos directory under "file".
				bundle.putInt("type", 1);
				bundle.putString("IP", currentip);
				bundle.putString("PORT", currentPort);
				bundle.putInt("CHANNELS", currenvideo);
				bundle.putInt("CHANNEL", currentNo);
				bundle.putInt("width", 1280);
				bundle.putInt("high", 720);
				String path = Utils.getPhotosPath(MainActivity.this);
				bundle.putString("file", path);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}
}
