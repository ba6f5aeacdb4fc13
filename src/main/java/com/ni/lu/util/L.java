/*
 * Keeps a play counter and a points-wall access flag in the private "setting" preferences, and
 * formats byte counts. getOpenAds turns true once the stored play_count reaches TRIAL_COUNT, which
 * is 5.
 */
package com.ni.lu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

/**
 * 试用次数、积分权限和日志
 */
public class L {
	/** 免费试用的次数 */
	private static final int TRIAL_COUNT = 5;

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public static int getCount(Context context) {
		return preferences(context).getInt("play_count", 0);
	}

	public static void setPlayCount(Context context, int count) {
		preferences(context).edit().putInt("play_count", count).apply();
	}

	/** 试用次数用完后为 true */
	public static boolean getOpenAds(Context context) {
		return getCount(context) >= TRIAL_COUNT;
	}

	/** 积分墙给了权限才为 true */
	public static boolean getJifenCountAccess(Context context) {
		return preferences(context).getBoolean("jifen_access", false);
	}

	public static String getFileSizeM(long bytes) {
		// Divides by 1048576 (2^20) and keeps two decimals with a US dot, so 786432 bytes gives
		// "0.75M" whatever the device locale is.
		return String.format(Locale.US, "%.2fM", bytes / 1048576.0);
	}

	public static void l(String text) {
		Log.d("L", text);
	}
}
