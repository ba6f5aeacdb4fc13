/*
 * Decodes the full picture named by "picture_path" in the "path" bundle extra. Already in onCreate
 * it sets RESULT_OK with that bundle's "position", so the caller gets the position back whenever
 * the viewer closes.
 */
package com.normedex.mains;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 查看一张图片，返回时把位置交回主界面
 */
public class ImageViewActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("path");
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(BitmapFactory.decodeFile(bundle.getString("picture_path")));
		setContentView(imageView);
		Intent data = new Intent();
		data.putExtra("position", bundle.getInt("position"));
		setResult(RESULT_OK, data);
	}
}
