/*
 * Each method writes one boolean under its own key ("flash", "color", "duijiao" or "shexiangtou")
 * in the private "config" preferences file. Each commits the change before returning. None of the
 * methods here reads the values back, so readers must use the same file name and key spelling.
 */
package com.velsanex.yydcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 类名称：SharedPreferencesUtils
 * 类描述：保存配置
 *
 */
public class SharedPreferencesUtils {
	
	// 保存闪光灯设置
	public static void saveFlash(Context context, boolean flashOnOrOff) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("flash", flashOnOrOff);
		// commit writes to disk on the calling thread; its boolean result is not checked, here or
		// in the other methods.
		editor.commit();
	}

	// 保存彩色/黑白设置
	public static void saveColor(Context context, boolean colorOnOrOff) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("color", colorOnOrOff);
		editor.commit();
	}

	// 保存对焦设置
	public static void saveDuijiao(Context context, boolean duijiaoOnOrOff) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("duijiao", duijiaoOnOrOff);
		editor.commit();
	}
	
	// 保存摄像头设置
	public static void saveSheXiangTou(Context context, boolean shexiangtouOnOrOff) {
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("shexiangtou", shexiangtouOnOrOff);
		editor.commit();
	}
}
