/*
 * Shows the usage notes in a single TextView with no layout: the tabs filter by kind, scan runs
 * again, delete mode deletes on tap, a long press deletes, and delete all clears the list.
 */
package com.normedex.mains;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 帮助界面
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("1. 打开后自动扫描手机里的图片，点击图片查看大图。\n"
				+ "2. 全部、jpg、png、bmp、gif、jpeg：只显示该类图片。\n"
				+ "3. 扫描：重新扫描图片。\n"
				+ "4. 删除：进入删除模式，点击图片即删除；再点一次退出。\n"
				+ "5. 长按图片：直接删除该图片。\n"
				+ "6. 全部删除：删除模式下删除列表里所有图片，请小心使用！");
		setContentView(text);
	}
}
