package com.veldelin.ui.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the download database and creates its one table, read by column index in the Dao's callers.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int VERSION = 1;
	public static final String TABLE = "download_info";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DBHelper instance;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/** One helper for the whole process, so every Dao shares one connection. */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context, so the helper holds no activity that asked for it.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order is fixed: callers read columns 0-17 by index.
		db.execSQL("create table " + TABLE + " ("
				+ "_id integer primary key autoincrement, "
				+ "thread_id integer, "
				+ "start_pos integer, "
				+ "end_pos integer, "
				+ "compelete_size integer, "
				+ "url text, "
				+ "isfinish integer, "
				+ "title text, "
				+ "courseid text, "
				+ "snapid text, "
				+ "type text, "
				+ "username text, "
				+ "shouquan integer, "
				+ "usetimes integer, "
				+ "downstatus integer, "
				+ "playtime text, "
				+ "isexist text, "
				+ "contenttype text)");
	}

	/**
	 * Empty: with VERSION 1 there is no older schema to migrate from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
