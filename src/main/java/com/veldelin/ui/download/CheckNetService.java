/*
 * Watches connectivity changes while the service runs and decides whether pending offline course
 * downloads may go on. onCreate registers a receiver for connectivity broadcasts. On each change
 * of network type, the receiver counts the user's downloading records through the Dao. It resumes
 * at once on Wi-Fi or when the "check" preference is false, and otherwise shows an overlay dialog
 * that lets the user resume or pause everything. Resuming runs on the thread pool: getdownloadurl
 * fills the shared downloadUrl field from two server requests, the response is scanned for status
 * markers, and AgainDownloadService is started with the record's columns; losing the network stops
 * both download services.
 */
package com.veldelin.ui.download;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.domain.CourseUrl;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.ASCDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * 关闭掉离线下载（如切换成2g或3g下载）
 * 
 */

public class CheckNetService extends Service {
	/**
	 * Type of the last network handled, shared across instances because it is static; -1 means no
	 * usable network, so the first network seen after startup or after an outage always passes the
	 * type != lastType test.
	 */
	private static int lastType = -1;
	private AlertDialog ad;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Dao dao;
	private Cursor cursor;
	private SharedPreferences sp;
	/**
	 * Holds the "check" flag read on mobile networks; when the key is missing it defaults to true,
	 * which leads to the confirmation dialog rather than an automatic resume.
	 */
	private SharedPreferences netSp;
	private String username;
	/**
	 * Written by getdownloadurl and read right after it by the pool task; it is one field shared
	 * by every resume task.
	 */
	private String downloadUrl;
	private AppContext appContext;
	CourseUrl m_courseurl;
	/**
	 * Sent after the user chooses to cancel in the mobile-network dialog, once the matching
	 * records have been set to status 2.
	 */
	public static final String ACTION_CHECK = "www.ysedu.com.checkNet.receiver";
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获得ConnectivityManager对象
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取ConnectivityManager对象对应的NetworkInfo对象
				// 获取当前的网络连接信息
				info = connectivityManager.getActiveNetworkInfo();
				if ((info != null) && (info.isAvailable())) {
					int type = info.getType();// 获得网络链接的类型，moblie网络或者wifi
					// Only a change of type is handled, so repeated broadcasts for the same kind
					// of network do nothing; lastType is updated at the end of this block whether
					// or not anything was downloading.
					if (type != lastType) {
						String name = info.getTypeName();// 获得网路的名字，如wifi、CMNET、3gnet等
						boolean val = netSp.getBoolean("check", true);
						username = sp.getString("username", "");
						// The username is re-read on every change, so a login under another
						// account is picked up without restarting the service.
						cursor = dao.searchdownloading(username);
						final int count = cursor.getCount();// 获取数据库中正在离线下载的数量
						System.out.println("____________________" + type);
						System.out.println("______________" + name);
						// With no downloading record nothing is shown or started, but lastType
						// still moves to the new type.
						if (count != 0) {
							// The type name is compared exactly with "WIFI"; any other name, such
							// as a mobile APN name, falls into the metered-network branch.
							if ("WIFI".equals(name)) {// 判断当前网络是否为wifi连接
								continueDownload();
							} else {
								if (!val) {// 判断用户是否允许用2g/3g离线下载
									continueDownload();
								} else {
									// 弹出对话框提示用户切换到了2g/3g网络
									if (m_ASCDialog == null || !m_ASCDialog.isShowing()) {
										m_ASCDialog = new ASCDialog(CheckNetService.this, R.style.dialog, R.layout.dialog_simple_content);
										m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
										m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
										m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);

										m_dialog_ok_btn_id.setText("流量够用");
										m_dialog_cancel_btn_id.setText("取消下载");

										m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
										m_dialog_msg_id.setText("您正在使用2G/3G网络,是否继续下载?");
										// A Service has no activity window, so the dialog must use
										// an overlay window type (TYPE_SYSTEM_ALERT before API 26) to be shown at all.
										m_ASCDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
												: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										m_ASCDialog.show("提示");
										m_ASCDialog.setCanceledOnTouchOutside(false);
										m_ASCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(DialogInterface arg0) {
											}
										});
										m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												continueDownload();
												m_ASCDialog.dismiss();
											}
										});

										m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Cancel stops both download services first, then
												// walks the downloading records and pauses each one
												// whose column 14 is 1 and column 6 is 0, keyed by
												// the course id in column 8.
												Intent stopintent = new Intent(CheckNetService.this, DownloadService.class);
												stopService(stopintent);
												Intent againstopstartService = new Intent(CheckNetService.this, AgainDownloadService.class);
												stopService(againstopstartService);
												Cursor cursors = dao.searchdownloading(username);
												for (cursors.moveToFirst(); cursors.isAfterLast() == false; cursors.moveToNext()) {
													if (cursors != null && cursors.getInt(14) == 1 && cursors.getInt(6) == 0) {// 获取下载状态记录
														dao.updatedownloadstatus(2, cursors.getString(8));// 将下载状态设为2

														// DownloadActivity.biaozhi selects which service's
														// downloader map holds the live task: 0 reads
														// DownloadService's map, 1 reads
														// AgainDownloadService's. A key with no entry makes
														// get return null, and the resulting exception is
														// caught and printed so the loop moves on.
														if ((DownloadService.downloaders.size()) != 0 && DownloadActivity.biaozhi == 0) {
															if (cursors != null) {
																try {
																	DownloadService.downloaders.get(cursors.getString(8)).pause();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
														if ((AgainDownloadService.downloaders.size()) != 0 && DownloadActivity.biaozhi == 1) {
															if (cursors != null) {
																try {
																	AgainDownloadService.downloaders.get(cursors.getString(8)).pause();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
													}
												}
												Intent intents = new Intent();
												intents.setAction(ACTION_CHECK);
												sendBroadcast(intents);
												m_ASCDialog.dismiss();
											}
										});
									}
								}
							}
						}
						lastType = type;
					}
				} else {
					// 网络不可用
					lastType = -1;
					// Resetting lastType to -1 makes the next usable network of any type count as
					// a change; both services are stopped here without touching the database
					// records.
					Intent stopintent = new Intent(CheckNetService.this, DownloadService.class);
					stopService(stopintent);
					Intent againstopstartService = new Intent(CheckNetService.this, AgainDownloadService.class);
					stopService(againstopstartService);

				}
			}
		}
	};
	private ASCDialog m_ASCDialog;
	Button m_dialog_ok_btn_id;
	Button m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;

	// 继续下载
	private void continueDownload() {
		// These prints only log login state and whether each download service is running; they do
		// not affect the flow.
		System.out.println(">>>>_____________" + appContext.isLogin());
		System.out.println(">>>>_____________" + !isServiceRunning(CheckNetService.this, "com.veldelin.ui.download.DownloadService"));
		System.out.println(">>>>_____________" + !isServiceRunning(CheckNetService.this, "com.veldelin.ui.download.AgainDownloadService"));
		// Nothing happens unless logged in. A record already marked downloading is tried first;
		// only when none exists is the first record from searchinfo(0, username) resumed instead.
		// Only one record is resumed per call.
		if (appContext.isLogin()) {// 如果用户已经登陆
				// The task gets its own cursor: a network change replaces the field before it runs.
				final Cursor cursor = dao.searchdownloading(username);// 获取下载中的记录
				if (cursor != null && cursor.moveToFirst()) {// 有下载中记录
					// Set before the task runs, so a later cancel in the dialog pauses through
					// AgainDownloadService.downloaders.
					DownloadActivity.biaozhi = 1;
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// Columns 8, 9 and 10 are passed as id, courseId and type; the same
							// columns become the courseid, snapid and type extras below.
							getdownloadurl(cursor.getString(8), cursor.getString(9), cursor.getString(10));
							// Null means a request failed or the JSON could not be read, so no
							// marker check runs and no service is started.
							if (downloadUrl == null) {
								return;
							}
							Pattern mpattern = null;
							Matcher mmatcher = null;
							Pattern mpattern1 = null;
							Matcher mmatcher1 = null;
							Pattern mpattern2 = null;
							Matcher mmatcher2 = null;
							Pattern mpattern3 = null;
							Matcher mmatcher3 = null;
							Pattern mpattern4 = null;
							Matcher mmatcher4 = null;
							@SuppressWarnings("unused")
							boolean mbool, mbool1, mbool2, mbool3, mbool4;
							// downloadUrl is scanned for server status markers. The first match
							// in the if-chain below decides the message, and no_auth or not_login is
							// checked first. Only when none match is the download started.
							mpattern = Pattern.compile("no_auth");
							mmatcher = mpattern.matcher(downloadUrl);
							mbool = mmatcher.find();
							mpattern1 = Pattern.compile("not_login");
							mmatcher1 = mpattern1.matcher(downloadUrl);
							mbool1 = mmatcher1.find();
							mpattern2 = Pattern.compile("not_exist");
							mmatcher2 = mpattern2.matcher(downloadUrl);
							mbool2 = mmatcher2.find();
							mpattern3 = Pattern.compile("done_fail");
							mmatcher3 = mpattern3.matcher(downloadUrl);
							mbool3 = mmatcher3.find();
							mpattern4 = Pattern.compile("doing");
							mmatcher4 = mpattern4.matcher(downloadUrl);
							mbool4 = mmatcher4.find();
							// For example, a body containing both "not_exist" and "doing" shows
							// only the deleted-course toast, because mbool2 is tested before
							// mbool4.
							if (mbool || mbool1) {
								DialogHelper.dismissSearchToast();
								toast("没有权限下载该课程，请重新登录或联系客服");
							} else if (mbool2) {
								DialogHelper.dismissSearchToast();
								toast("该课程已从服务器上删除");
							} else if (mbool3) {
								DialogHelper.dismissSearchToast();
								toast("该课程转换失败");
							} else if (mbool4) {
								DialogHelper.dismissSearchToast();
								toast("该课正在转换");
							} else {
								// The extras copy the record's columns (12 into shouquanshu, 13
								// into usetimes, 14 into downstatus) so that the service can
								// resume without re-reading the database.
								Intent intents = new Intent(CheckNetService.this, AgainDownloadService.class);
								intents.putExtra("shouquanshu", cursor.getInt(12));
								intents.putExtra("courseid", cursor.getString(8));
								intents.putExtra("title", cursor.getString(7));
								intents.putExtra("snapid", cursor.getString(9));
								intents.putExtra("type", cursor.getString(10));
								intents.putExtra("usetimes", cursor.getInt(13));// 已经下载的播放次数
								intents.putExtra("downstatus", cursor.getInt(14));// 下载状态
								intents.putExtra("url", downloadUrl);
								startService(intents);
							}

						}
					});

				} else {
					// 获取暂停的下载任务
					Cursor cursor1 = dao.searchinfo(0, username);
					if (cursor1 != null && cursor1.moveToFirst()) {

						DownloadActivity.biaozhi = 1;
						ThreadPoolUtil.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								// Same steps as the downloading branch, but applied to the first
								// record returned by searchinfo(0, username).
								getdownloadurl(cursor1.getString(8), cursor1.getString(9), cursor1.getString(10));
								if (downloadUrl == null) {
									return;
								}
								Pattern mpattern = null;
								Matcher mmatcher = null;
								Pattern mpattern1 = null;
								Matcher mmatcher1 = null;
								Pattern mpattern2 = null;
								Matcher mmatcher2 = null;
								Pattern mpattern3 = null;
								Matcher mmatcher3 = null;
								Pattern mpattern4 = null;
								Matcher mmatcher4 = null;
								boolean mbool, mbool1, mbool2, mbool3, mbool4;
								mpattern = Pattern.compile("no_auth");
								mmatcher = mpattern.matcher(downloadUrl);
								mbool = mmatcher.find();
								mpattern1 = Pattern.compile("not_login");
								mmatcher1 = mpattern1.matcher(downloadUrl);
								mbool1 = mmatcher1.find();
								mpattern2 = Pattern.compile("not_exist");
								mmatcher2 = mpattern2.matcher(downloadUrl);
								mbool2 = mmatcher2.find();
								mpattern3 = Pattern.compile("done_fail");
								mmatcher3 = mpattern3.matcher(downloadUrl);
								mbool3 = mmatcher3.find();
								mpattern4 = Pattern.compile("doing");
								mmatcher4 = mpattern4.matcher(downloadUrl);
								mbool4 = mmatcher4.find();
								if (mbool || mbool1) {
									DialogHelper.dismissSearchToast();
									toast("没有权限下载该课程，请重新登录或联系客服");
								} else if (mbool2) {
									DialogHelper.dismissSearchToast();
									toast("该课程已从服务器上删除");
								} else if (mbool3) {
									DialogHelper.dismissSearchToast();
									toast("该课程转换失败");
								} else if (mbool4) {
									DialogHelper.dismissSearchToast();
									toast("该课正在转换");
								} else {
									// Unlike the downloading branch, this one writes status 1 to
									// the record before starting the service.
									dao.updatedownloadstatus(1, cursor1.getString(8));
									Intent intents = new Intent(CheckNetService.this, AgainDownloadService.class);
									intents.putExtra("shouquanshu", cursor1.getInt(12));
									intents.putExtra("courseid", cursor1.getString(8));
									intents.putExtra("title", cursor1.getString(7));
									intents.putExtra("snapid", cursor1.getString(9));
									intents.putExtra("type", cursor1.getString(10));
									intents.putExtra("usetimes", cursor1.getInt(13));// 已经下载的播放次数
									intents.putExtra("downstatus", cursor1.getInt(14));// 下载状态
									intents.putExtra("url", downloadUrl);
									startService(intents);
								}

							}
						});
					}
				}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		dao = new Dao(CheckNetService.this);
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		netSp = getSharedPreferences("data", Context.MODE_PRIVATE);
		username = sp.getString("username", "");
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver lives as long as the service; it runs on the main thread, which is why the
		// dialog can be built directly inside onReceive.
		registerReceiver(mReceiver, mFilter);// 注册网络变化广播接收器
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);// 销毁广播接收器
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Adds nothing to the superclass; all work is driven by the receiver registered in
		// onCreate.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Two-step lookup: the first request returns a "path", which is then used as the id in a
	 * second request whose response body is stored in downloadUrl. If either step fails, it
	 * stays null.
	 */
	public void getdownloadurl(String id, String courseId, String type) {
		// Cleared first so a failed lookup never leaves the previous record's URL for the caller
		// to use.
		downloadUrl = null;
		// First request: the three values are appended to BASE_URL as query parameters, and the
		// JSON reply must contain a "path" key.
		String url = URLs.BASE_URL + "course.do?action=getVideoUrlForOfflineDownload&id=" + id + "&courseId=" + courseId + "&type=" + type;
		PageReader reader = new PageReader();
		String json;
		try {
			json = appContext.getcourseurl(url);
			// A null or empty reply shows a toast and leaves downloadUrl null; a reply without
			// "path" throws JSONException, which is caught below with the same result.
			if (json != null && !"".equals(json)) {
				m_courseurl = new CourseUrl();
				JSONObject jobj = new JSONObject(json);
				m_courseurl.setPath(jobj.getString("path"));
				// Second request to BASE_URL03: the path from the first reply is sent as id, and
				// the record's id is sent as courseId.
				String url1 = URLs.BASE_URL03 + "course.do?action=videoUrlForMobile&id=" + m_courseurl.getPath() + "&courseId=" + id + "&src=android";
				// The whole body is kept as downloadUrl; the callers search it for status markers
				// before treating it as a URL.
				downloadUrl = reader.connectAnyStatus(url1);
			} else {
				toast("请求失败，请检查网络");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Shows a toast from any thread: the pool threads have no Looper, so it goes to the main one. */
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CheckNetService.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		// Checks at most 100 running services for an exact class-name match; an empty list returns
		// false at once, and the loop stops at the first match.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
