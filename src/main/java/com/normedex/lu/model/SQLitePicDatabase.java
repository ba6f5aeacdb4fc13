/*
 * Opens pictures.db at version 1 with one picture table keyed by path, so each path appears at
 * most once. deleteImageFileByName removes the matching row and does nothing when no row matches.
 */
package com.normedex.lu.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 图片数据库：一张表，每行一张图片，以文件路径为主键
 */
public class SQLitePicDatabase extends SQLiteOpenHelper {
	public SQLitePicDatabase(Context context) {
		super(context, "pictures.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE picture (path TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void deleteImageFileByName(String path) {
		getWritableDatabase().delete("picture", "path = ?", new String[] { path });
	}

	public void closeDataBase() {
		close();
	}
}
