/*
 * Stand-in for the ad service's points wall: the service does not run here, so the screen only
 * says that no points can be earned, and it grants nothing.
 */
package com.normedex.mains;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainMougeAd extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("积分墙不可用，这里无法获取积分。");
		setContentView(text);
	}
}
