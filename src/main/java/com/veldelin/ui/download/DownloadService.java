package com.veldelin.ui.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.util.ASEncrypt;
import com.veldelin.ui.util.Encrypt;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DownloadService extends Service{

	Cursor cursor;
	private DBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Base directory for downloads; each course's file is this path followed by its course id, and
	 * the encryption step after completion works on a path built the same way.
	 */
	public static final String SD_PATH = "/mnt/sdcard/unifigance/video/";
	public static final String ACTION_UPDATE_DATA = "com.mydroid.service.MyService.ACTION_UPDATE_DATA";
	public static final String DATA = "data";
	public static final String PROGRESS = "progress";
	public static final String ID = "id";
	// 下载器集合
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	/**
	 * Set in onDestroy; once true, sendBroadca sends nothing more.
	 */
	boolean threadDisable;
	LoadInfo loadInfo;
	Dao dao;
	CourseDetailActivity activity = new CourseDetailActivity();
	String url;
	ArrayList<String> strings;
	CourseInfo courseInfos;
	AppContext appContext;
	String playtime;
	int usetimes = 0;
	String nexturl;
	int downstatus = 0;
	ArrayList<HashMap<String, String>> lists;
	/**
	 * One status code per URL, at the same index as strings and lists.
	 */
	ArrayList<String> isexists = new ArrayList<String>();
	String sinapids;
	String types;
	private String username;
	String shouquan;
	int shouquanshu;
	CourseUrl m_courseurl;
	SharedPreferences sp;
	Encrypt encrypt;
	String downloadUrl;
	String isexist;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		dao = new Dao(DownloadService.this);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// If no name is stored, the current field value is kept, which is null on the first start.
		username = sp.getString("username", username);

		encrypt = new Encrypt();
		try {
			lists = new ArrayList<HashMap<String, String>>();

			if (intent.getSerializableExtra("list") != null) {
				lists = (ArrayList<HashMap<String, String>>) intent
						.getSerializableExtra("list");

			}
			// A new start brings a new course list, so the codes of an earlier list go.
			isexists = new ArrayList<String>();
			if (intent.getStringExtra("snapid") != null) {
				sinapids = intent.getStringExtra("snapid");
			}
			if (intent.getStringExtra("type") != null) {
				types = intent.getStringExtra("type");
			}
			// The url extra must hold one URL per entry of the list extra, in the same order,
			// because index i pairs them in the loops below.
			strings = intent.getStringArrayListExtra("url");

			// The tests run in order, so a URL containing both "done_fail" and "doing" gets 2, and
			// one containing none of the markers gets 0.
			for (int i = 0; i < strings.size(); i++) {
				if (strings.get(i).contains("not_exist")) {
					this.isexists.add("1");
				} else if (strings.get(i).contains("done_fail")) {
					this.isexists.add("2");
				} else if (strings.get(i).contains("doing")
						|| strings.get(i).contains("error")) {
					this.isexists.add("3");
				} else {
					this.isexists.add("0");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Building Downloaders calls getDownloaderInfors, which can open a network connection and
		// create files, so this work runs on the pool rather than the main thread.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// 下载线程数
				int threadcount = 1;
				for (int i = 0; i < lists.size(); i++) {
					Downloader downloader = downloaders.get(lists.get(i).get(
							"id"));
					if (downloader == null) {
						// The shouquan argument is the map's shouquan value only when isfree is
						// "false" and shouquan is not "null"; otherwise it is -1, so isfree "true"
						// gives -1 whatever shouquan holds. A course with code "0" gets downstatus
						// 0, and any other code gets 2.
						downloader = new Downloader(strings.get(i),
								SD_PATH,
								SD_PATH
										+ lists.get(i).get(
												"id"), threadcount,
								DownloadService.this, mHandler,
								lists.get(i).get("title"), lists.get(i).get("id"),
								sinapids, types, username, Integer.parseInt(lists
										.get(i).get("isfree").equals("false") ? lists
										.get(i).get("shouquan")
										.equals("null") ? "-1" : lists.get(i)
										.get("shouquan") : "-1"), usetimes,
								isexists.get(i).equals("0") ? 0 : 2, playtime,
								isexists.get(i), lists.get(i).get("contentType"));
						downloaders.put(lists.get(i).get("id"),
								downloader);
						if (downloader.isdownloading())
							return;
						// loadInfo keeps only the last course's totals; the call matters for
						// preparing the file and range rows that download() needs.
						loadInfo = downloader.getDownloaderInfors();
					}

				}
				// A new download begins only when the Dao finds none running for this user, so a
				// second start during a running download just registers Downloaders.
				if (dao.searchdownloading(username).getCount() == 0) {

					Iterator<HashMap<String, String>> iterator = lists
							.iterator();
					while (iterator.hasNext()) {
						HashMap<String, String> item = iterator.next();
						if ("done_fail".equals(item.get("isexist"))
								|| "doing".equals(item.get("isexist"))
								|| "todo".equals(item.get("isexist"))) {
							// Removing through the iterator lets the list be filtered in place
							// without a ConcurrentModificationException.
							iterator.remove();
						}
					}
					if (lists.size() != 0) {
						// The Downloader comes from the map, so one registered by an earlier start
						// is reused instead of a second being made.
						boolean flag = downloaders.get(
								lists.get(0).get("id"))
								.download();
						if (flag) {
							String courseid = lists.get(0).get(
									"id");
							// Status 1 is written only if download() started threads; a false
							// result leaves the row unchanged and sends no broadcast.
							dao.updatedownloadstatus(1,
									courseid);
							sendBroadca(false, dao.searchCompelete(
									courseid, username), courseid);
						}
					}
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;
		downloaders.clear();
	}

	/**
	 * flag is true for a mid-download count and false when a download starts or finishes;
	 * receivers read a MyData under DATA from an ACTION_UPDATE_DATA broadcast.
	 */
	public void sendBroadca(boolean flag, int progress, String courseid) {
		if (threadDisable)
			return;
		Intent intent = new Intent(ACTION_UPDATE_DATA);
		MyData data = new MyData();
		data.flag = flag;
		data.progress = progress;
		data.courseid = courseid;
		intent.putExtra(DATA, data);
		sendBroadcast(intent);
	}

	/**
	 * The no-argument constructor ties this Handler to the Looper of the thread building the
	 * service, so download threads and pool tasks hand their results here and the cursor field is
	 * used on that one thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				try {

					String courseid = (String) msg.obj;
					// arg1 is the bytes done and arg2 the range end, fileSize - 1; with a
					// 5000-byte file, 5000 > 4999 marks completion, while 4999 still counts as in
					// progress.
					if (msg.arg1 > msg.arg2) {
						cursor = dao.searchhaddownload();
						if (cursor.getCount() != 0) {
							if (cursor.moveToFirst()) {
								// Taken now: the cursor is closed or moved on before the task runs.
								final String file = cursor.getString(8);
								ThreadPoolUtil.getInstance().execute(
										new Runnable() {

											@Override
											public void run() {

												try {
													ASEncrypt.FileEncrypt(SD_PATH+file,'a');
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

										});
								dao.updatefinish(1, cursor.getString(8));
								sendBroadca(false, msg.arg1, courseid);
								Toast.makeText(DownloadService.this, "下载完成！",
										Toast.LENGTH_SHORT).show();
							}
						}
						// The finished course's key comes with the message, so an empty query
						// still lets the next download start.
						downloaders.remove(courseid);
						cursor.close();
						// Chain to the next course whose status is 0: its URL is resolved off the
						// main thread, then message 100 starts it; a failed lookup leaves the URL
						// null and starts nothing.
						cursor = dao.searchinfo(0, username);
						if (cursor.getCount() != 0) {
							if (cursor.moveToFirst()) {
								// Taken now: the cursor is closed or replaced before the task runs.
								final String id = cursor.getString(8);
								final String snapid = cursor.getString(9);
								final String type = cursor.getString(10);

								ThreadPoolUtil.getInstance().execute(
										new Runnable() {

											@Override
											public void run() {

												getdownloadurl(id, snapid, type);
												if (downloadUrl == null) {
													return;
												}
												Message msg = new Message();
												msg.what = 100;
												mHandler.sendMessage(msg);
											}

										});
							}
						} else {
							cursor.close();
						}
					} else {

						// Still in progress: flag true marks this as an intermediate count for
						// receivers.
						sendBroadca(true, msg.arg1, courseid);
					}

				} catch (Exception e) {
					// Any failure in this case closes whatever cursor the field holds at that
					// moment.
					cursor.close();

				}
				break;
			// Starts the course at the cursor row using downloadUrl, which getdownloadurl filled
			// in just before.
			case 100:

				// This case depends on the cursor field still resting on the row that case 1 moved
				// to, and on downloadUrl, which the pool task set before posting 100.
				try {
					// Taken now: the cursor is closed or replaced when another download finishes.
					final int shouquans = cursor.getInt(12);
					final String courseid = cursor.getString(8);
					final String title = cursor.getString(7);
					final String snapid = cursor.getString(9);
					final String type = cursor.getString(10);
					final String isexist = cursor.getString(16);
					final String contentType = cursor.getString(17);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// 下载线程数
							int threadcount = 1;
							Downloader downloader = downloaders.get(courseid);
							if (downloader == null) {
								// usetimes and downstatus are this service's fields, both
								// initialised to 0, and the row's own value from column 12
								// replaces the -1 rule used in onStart.
								downloader = new Downloader(
										downloadUrl,
										SD_PATH,
										SD_PATH
												+ courseid,
										threadcount, DownloadService.this,
										mHandler, title,
										courseid,
										snapid,
										type, username,
										shouquans, usetimes, downstatus,
										playtime, isexist,
										contentType);
								downloaders.put(courseid, downloader);
								if (downloader.isdownloading())
									return;
								loadInfo = downloader.getDownloaderInfors();
							}
							// Unlike onStart, this path calls download() without first asking the
							// Dao whether another course is running.
							boolean flag = downloaders.get(
									courseid).download();
							if (flag) {

								dao.updatedownloadstatus(1, courseid);
							}
							// Progress is read back from the Dao: loadInfo belongs to another
							// course, or is null, when the Downloader was already in the map.
							sendBroadca(false, dao.searchCompelete(courseid, username), courseid);
						}

					});
				} catch (Exception e) {
					cursor.close();
				}

				break;

			}
		};
	};

	/**
	 * Two-step resolution: the first request returns a path, and the second turns that path into
	 * the URL that gets downloaded, stored in downloadUrl, which stays null if either step fails.
	 */
	public void getdownloadurl(String id, String courseId, String type) {
		// Cleared first so that a failure in either step leaves null rather than the previous
		// course's URL, which the caller checks before posting 100.
		downloadUrl = null;
		String url = URLs.BASE_URL
				+ "course.do?action=getVideoUrlForOfflineDownload&id=" + id
				+ "&" + "courseId=" + courseId + "&" + "type=" + type;
		PageReader pageReader = new PageReader();

		try {
			String json = appContext.getcourseurl(url);

			// An empty or null reply, or any exception, posts message 105, which this handler has
			// no case for; the caller then posts no 100.
			if (json != null && !"".equals(json)) {
				m_courseurl = new CourseUrl();
				JSONObject jsonObj = new JSONObject(json);
				m_courseurl.setPath(jsonObj.getString("path"));

				// The second request passes the returned path as id and this method's id as
				// courseId, tagged with src=android.
				String url2 = URLs.BASE_URL03
						+ "course.do?action=videoUrlForMobile&id="
						+ m_courseurl.getPath() + "&courseId=" + id
						+ "&src=android";
				// The reply body from PageReader is taken unchanged as the URL the Downloader will
				// fetch.
				downloadUrl = pageReader.connect(url2);
			} else {
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			ErrorInfo.RecordErrorInfo(this.getClass().getName()
					+ ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}
}
