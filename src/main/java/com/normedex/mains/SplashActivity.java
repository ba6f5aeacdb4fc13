/*
 * Sets rootPath to the external storage root and pathString to its Pictures folder with a trailing
 * slash. It then starts MainActivity and finishes, so back doesn't return here.
 */
package com.normedex.mains;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {
	/** 扫描图片的根目录 */
	public static String rootPath;
	/** 新建文件夹所在的目录，以分隔符结尾 */
	public static String pathString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootPath = Environment.getExternalStorageDirectory().getPath();
		pathString = rootPath + "/Pictures/";
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
