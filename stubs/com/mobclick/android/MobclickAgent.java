/*
 * Stand-in for the analytics service's agent: it takes the calls that the app makes and sends
 * nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean debugMode) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
