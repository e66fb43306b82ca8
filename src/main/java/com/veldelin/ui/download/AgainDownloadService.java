package com.veldelin.ui.download;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.util.ASEncrypt;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.Encrypt;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Android service that runs one course download per start command, then, on a completion message,
 * moves on to the next unfinished row from the Dao. State is shared between the main-thread
 * handler and pool threads through the cursor, loadInfo and downloadUrl fields.
 */
public class AgainDownloadService extends Service {

	CourseUrl m_courseurl;
	CourseInfo courseInfos;
	int usetimes = 0;
	int downstatus = 0;
	AppContext appContext;

	public static final String ACTION_UPDATE_DATA = "com.veldelin.service.MyService.ACTION_UPDATE_DATA";
	public static final String DATA = "data";

	public static final String SD_PATH = "/mnt/sdcard/unifigance/video/";

	/* 存放各个下载器 */
	public static Map<String, Downloader> downloaders = new HashMap<>();

	String isexist;
	boolean threadDisable;
	String courseid;
	String types;
	String playtime;

	Dao dao;
	Cursor cursor;
	LoadInfo loadInfo;
	String url;
	String downloadUrl;
	String sinapids;
	Encrypt encrypt;
	private String username;
	private String contentType;
	SharedPreferences sp;

	/**
	 * 用来接收从线程中发送的消息
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					String courseid = (String) msg.obj;
					// arg1 above arg2 is treated as finished. Otherwise only a progress broadcast
					// is sent.
					if (msg.arg1 > msg.arg2) {

						cursor = dao.searchhaddownload();
						cursor.moveToFirst();
						if (cursor.getCount() != 0) {
							// Taken now: the cursor is closed or moved on before the task runs.
							final String file = cursor.getString(8);
							ThreadPoolUtil.getInstance().execute(
									new Runnable() {
										@Override
										public void run() {
											try {

												ASEncrypt
														.FileEncrypt(
																SD_PATH
																		+ file,
																'a');

											} catch (Exception e) {

												e.printStackTrace();
											}

										}
									});
							dao.updatefinish(1, cursor.getString(8));
							Toast.makeText(AgainDownloadService.this, "下载完成！", Toast.LENGTH_SHORT)
									.show();
							sendBro(false, msg.arg1, courseid);

						}
						// The finished course's key comes with the message, so an empty query
						// still lets the next download start.
						downloaders.remove(courseid);

						cursor.close();

						cursor = dao.searchinfo(0, username);

						if (cursor.moveToFirst()) {

							// Lookup and download run as two pool tasks. Message 100 is posted
							// only after getdownloadurl sets downloadUrl, which case 100 reads; a
							// failed lookup leaves it null and starts nothing.
							// Taken now: the cursor is closed or replaced before the task runs.
							final String id = cursor.getString(8);
							final String snapid = cursor.getString(9);
							final String type = cursor.getString(10);
							ThreadPoolUtil.getInstance().execute(
									new Runnable() {
										public void run() {
											// 获取真实url
											getdownloadurl(id, snapid, type);
											if (downloadUrl == null) {
												return;
											}
											Message msg = new Message();
											msg.what = 100;
											mHandler.sendMessage(msg);

										}

									});

						} else {
							cursor.close();
						}

					} else {

						sendBro(true, msg.arg1, courseid);
					}

				} catch (Exception e) {

					// No other cleanup happens on failure here. The next download in the queue is
					// not started.
					cursor.close();
				}

				break;

			case 100:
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

							int threadcount = 1;
							Downloader downloader = downloaders.get(courseid);

							if (downloader == null) {
								downloader = new Downloader(downloadUrl, SD_PATH,
										SD_PATH + courseid,
										threadcount, AgainDownloadService.this,
										mHandler, title,
										courseid,
										snapid,
										type, username,
										shouquans, usetimes, downstatus,
										playtime, isexist,
										contentType);
								downloaders.put(courseid, downloader);

								// This check only runs for a newly created downloader. An existing
								// entry in the map goes straight to download().
								if (downloader.isdownloading()) {
									return;
								}
								loadInfo = downloader.getDownloaderInfors();
							}

							boolean b = downloaders.get(courseid)
									.download();
							System.out.println("-------------->" + b);
							if (b) {
								dao.updatedownloadstatus(1, courseid);
							}

							// 发送广播: progress is read back from the Dao, as loadInfo belongs to
							// another course when the downloader already existed.
							sendBro(false, dao.searchCompelete(courseid, username), courseid);

						}

					});

				} catch (Exception e) {

					cursor.close();
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// 获取Intent中的信息

		dao = new Dao(this);
		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// The stored username is the fallback, and it is null before any start.
		username = sp.getString("username", username);
		// Starting the service drops every other tracked downloader from the map.
		downloaders.clear();
		final String url = intent.getStringExtra("url");

		final int shouquanshu = intent.getIntExtra("shouquanshu", -1);
		// These locals shadow the fields of the same name. The fields keep their defaults of 0 and
		// are the values the case 100 path passes on.
		final int usetimes = intent.getIntExtra("usetimes", 0);
		final int downstatus = intent.getIntExtra("downstatus", 0);
		courseid = intent.getStringExtra("courseid");
		final String title = intent.getStringExtra("title");

		final String snapid = intent.getStringExtra("snapid");
		final String type = intent.getStringExtra("type");
		final String contentType = intent.getStringExtra("contentType");
		final String isexist = intent.getStringExtra("isexist");

		try {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				public void run() {
					Downloader downloader = downloaders.get(courseid);
					// A new downloader always replaces any existing map entry for this course.
					downloader = new Downloader(url, SD_PATH, SD_PATH
							+ courseid, 1, AgainDownloadService.this, mHandler,
							title, courseid, snapid, type, username,
							shouquanshu, usetimes, downstatus, playtime,
							isexist, contentType);
					downloaders.put(courseid, downloader);

					if (!downloader.isdownloading()) {

						loadInfo = downloader.getDownloaderInfors();

						boolean b = downloaders.get(courseid).download();
						System.out.println("-------------->" + b);
						if (b) {

							dao.updatedownloadstatus(1, courseid);
						}
						// Progress here is read back from the Dao, not from loadInfo.
						sendBro(false, dao.searchCompelete(courseid, username),
								courseid);
						DialogHelper.dismissSearchToast();
					}
				}

			});

		} catch (Exception e) {

			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}

		// With START_REDELIVER_INTENT, after the process is killed the last intent is
		// delivered again.
		return START_REDELIVER_INTENT;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;
	}

	/**
	 * 发送广播，把进度发出去
	 * 
	 * @param flag
	 * @param progress
	 */

	public void sendBro(boolean flag, int progress, String courseid) {

		// Set in onDestroy, so pool threads still running after the service is destroyed send
		// nothing.
		if (!threadDisable) {

			Intent intent = new Intent(ACTION_UPDATE_DATA);
			MyData data = new MyData();
			data.flag = flag;
			data.progress = progress;
			data.courseid = courseid;
			intent.putExtra(DATA, data);
			sendBroadcast(intent);
		}
	};

	/**
	 * 获取真实的下载连接
	 * 
	 * @param id
	 * @param type
	 */

	public void getdownloadurl(String id, String courseId, String type) {
		// This takes two requests. The first returns JSON with a path. The second, to BASE_URL03,
		// returns the URL the downloader uses, kept in downloadUrl, which stays null if either fails.
		downloadUrl = null;
		String requrl = URLs.BASE_URL + "course.do?action=getVideoUrlForOfflineDownload"

		+ "&id=" + id + "&courseId=" + courseId + "&type=" + type;

		PageReader pageReader = new PageReader();
		try {
			String strData = appContext.getcourseurl(requrl);

			if (strData != null && !"".equals(strData)) {
				m_courseurl = new CourseUrl();
				JSONObject json = new JSONObject(strData);

				m_courseurl.setPath(json.getString("path"));

				String realurl = URLs.BASE_URL03 + "course.do?action=videoUrlForMobile"

				+ "&id=" + m_courseurl.getPath() + "&courseId=" + id
						+ "&src=android";

				downloadUrl = pageReader.connect(realurl);
			} else {
				// An empty response and an exception both post 105, which the handler ignores. The
				// caller then posts no 100, as downloadUrl is null.
				Message msg = new Message();
				msg.what = 105;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			ErrorInfo.RecordErrorInfo(getClass().getName()
					+ ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 105;
			mHandler.sendMessage(msg);
		}
	}

}
