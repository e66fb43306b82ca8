package com.veldelin.ui.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download table: one row per content item and user, with its byte range,
 * progress, finish flag, queue status and authorisations.
 */
public class Dao {
	private DBHelper dbHelper;

	public Dao(Context context) {
		// Every Dao goes through the one shared helper.
		dbHelper = DBHelper.getInstance(context);
	}

	private SQLiteDatabase db() {
		// The helper opens the database once and hands back the same instance on later calls.
		return dbHelper.getWritableDatabase();
	}

	/** Values are bound as text; null is bound as "null", as a concatenated query would read it. */
	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Integer columns give their affinity to bound text, so args(2, 0) as "2" and "0"
			// still matches stored integers 2 and 0.
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/** True when no row exists for the item and user, which makes the Downloader start afresh. */
	public boolean isHasInfors(String courseid, String username) {
		Cursor cursor = db().rawQuery("select count(*) from " + DBHelper.TABLE
				+ " where courseid=? and username=?", args(courseid, username));
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	public void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = db();
		// Each row is inserted on its own, with no transaction; insert returns -1 for a row that
		// fails and the loop goes on.
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.getThreadId());
			values.put("start_pos", info.getStartPos());
			values.put("end_pos", info.getEndPos());
			values.put("compelete_size", info.getCompeleteSize());
			values.put("url", info.getUrl());
			values.put("isfinish", info.getFinish());
			values.put("title", info.getTitle());
			values.put("courseid", info.getCourseid());
			values.put("snapid", info.getSnapid());
			values.put("type", info.getType());
			values.put("username", info.getUsername());
			values.put("shouquan", info.getShouquan());
			values.put("usetimes", info.getUsetimes());
			values.put("downstatus", info.getDownstatus());
			values.put("playtime", info.getPlaytime());
			values.put("isexist", info.getIsexist());
			values.put("contenttype", info.getContentType());
			database.insert(DBHelper.TABLE, null, values);
		}
	}

	public List<DownloadInfo> getInfos(String courseid) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = db().rawQuery("select * from " + DBHelper.TABLE
				+ " where courseid=?", args(courseid));
		while (cursor.moveToNext()) {
			// Column 0 (_id) is skipped; columns 1-17 follow the create order in DBHelper and the
			// constructor's parameter order.
			list.add(new DownloadInfo(cursor.getInt(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getInt(4), cursor.getString(5),
					cursor.getInt(6), cursor.getString(7), cursor.getString(8),
					cursor.getString(9), cursor.getString(10),
					cursor.getString(11), cursor.getInt(12), cursor.getInt(13),
					cursor.getInt(14), cursor.getString(15),
					cursor.getString(16), cursor.getString(17)));
		}
		cursor.close();
		return list;
	}

	public void updataInfos(int compeleteSize, String courseid) {
		// Updates every row of the item, for every user.
		db().execSQL("update " + DBHelper.TABLE
				+ " set compelete_size=? where courseid=?",
				args(compeleteSize, courseid));
	}

	public void updataURl(String url, String courseid) {
		db().execSQL("update " + DBHelper.TABLE + " set url=? where courseid=?",
				args(url, courseid));
	}

	public void updatefinish(int status, String courseid) {
		db().execSQL("update " + DBHelper.TABLE
				+ " set isfinish=? where courseid=?", args(status, courseid));
	}

	public void updatedownloadstatus(int status, String courseid) {
		db().execSQL("update " + DBHelper.TABLE
				+ " set downstatus=? where courseid=?", args(status, courseid));
	}

	/** On exit: every unfinished row becomes paused (2), so nothing resumes by itself at the next start. */
	public void updatealldownstatus() {
		// Touches unfinished rows of every user, not only the current one.
		db().execSQL("update " + DBHelper.TABLE
				+ " set downstatus=? where isfinish=?", args(2, 0));
	}

	/** Bytes done for the item and user, 0 when there is no row. */
	public int searchCompelete(String courseid, String username) {
		int size = 0;
		Cursor cursor = db().rawQuery("select compelete_size from "
				+ DBHelper.TABLE + " where courseid=? and username=?",
				args(courseid, username));
		// With several rows for the item and user, only the first row's size is returned.
		if (cursor.moveToFirst()) {
			size = cursor.getInt(0);
		}
		cursor.close();
		return size;
	}

	/** The user's unfinished rows that are downloading (status 1). */
	public Cursor searchdownloading(String username) {
		// The caller owns the returned cursor and must close it.
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where downstatus=? and isfinish=? and username=? order by _id",
				args(1, 0, username));
	}

	/** The user's unfinished rows with the given status, oldest first. */
	public Cursor searchinfo(int status, String username) {
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where downstatus=? and isfinish=? and username=? order by _id",
				args(status, 0, username));
	}

	/** Unfinished rows whose bytes have passed the end of their range: the download that just completed. */
	public Cursor searchhaddownload() {
		// end_pos is the offset of the last byte, so a 100-byte range 0-99 counts as complete once
		// compelete_size reaches 100.
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where isfinish=? and compelete_size>end_pos order by _id",
				args(0));
	}

	/** The user's finished downloads. */
	public Cursor searchalldownload(String username) {
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where isfinish=? and username=? order by _id",
				args(1, username));
	}

	/** The user's unfinished rows, whatever their status: the downloads screen's second tab. */
	public Cursor searchunfinished(String username) {
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where isfinish=? and username=? order by _id",
				args(0, username));
	}

	/** All of the user's rows, finished or not. */
	public Cursor searchallcourse(String username) {
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where username=? order by _id", args(username));
	}

	/** The user's rows with limited authorisations (shouquan is not -1). */
	public Cursor searchshouquanleft(String username) {
		// -1 means unlimited views, 0 none left, as play reads column 12.
		return db().rawQuery("select * from " + DBHelper.TABLE
				+ " where shouquan!=? and username=? order by _id",
				args(-1, username));
	}

	public void updateshouquanbycourseid(int timesLeft, String courseContentId) {
		db().execSQL("update " + DBHelper.TABLE
				+ " set shouquan=? where courseid=?",
				args(timesLeft, courseContentId));
	}

	public void deleteone(String courseid) {
		// Removes the item's rows for every user.
		db().delete(DBHelper.TABLE, "courseid=?", args(courseid));
	}

	public void delete(String url) {
		// Removes every row with this URL, whatever the item or user.
		db().delete(DBHelper.TABLE, "url=?", args(url));
	}

	/** The connection is shared by every Dao and thread, so it stays open; later calls keep working. */
	public void closeDb() {
	}
}
