/*
 * Shows one user's downloads in two lists, each backed by an open Dao cursor: finished rows,
 * played offline on a tap and deleted in edit mode, and unfinished rows with progress bars and
 * pause, resume and remove controls. refresh closes and requeries both cursors and rebuilds both
 * adapters. It runs on resume, on every broadcast from the two download services and
 * CheckNetService, after each pause or remove, and from the handler. Pausing looks up the running
 * Downloader in the static map of the service that biaozhi names. Resuming fetches a fresh URL on
 * a pool thread, starts AgainDownloadService and reports back through the handler on the main
 * thread.
 */
package com.veldelin.ui.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.SyncCourceProgress;
import com.veldelin.ui.activity.PlayerActivity;
import com.veldelin.ui.util.PageReader;
import com.veldelin.ui.util.PdfUtils;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * The downloads screen (the "离线" tab): downloaded items, played offline and deleted in edit mode,
 * and downloading items with their progress, paused and resumed.
 */
public class DownloadActivity extends Activity {
	/** 0: DownloadService's downloaders hold the running task; 1: AgainDownloadService's do. */
	public static int biaozhi;

	private AppContext appContext;
	private Dao dao;
	private String username;
	private ListView list_yixiazai, list_weixiazai;
	private Button btn_yixiazai, btn_zhengxiazai, delete;
	/**
	 * Both cursors stay open while their adapters read rows from them, and they are closed
	 * together at the next refresh, which always sets both.
	 */
	private Cursor yixiazai, zhengzai;
	/**
	 * ZhengzaiAdapter formats its sizes through this adapter, so refresh creates it before it
	 * gives the downloading list its adapter.
	 */
	private YixiazaiAdapter yixiazaiAdapter;
	/** Edit mode of the downloaded list: rows show their delete button. */
	private boolean edit;

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there.
	 * resume's pool thread posts what 7 here, so the Toast and refresh touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// YixiazaiAdapter deleted an item
			case 6:
				refresh();
				break;
			// a resume ended: its message, if any
			case 7:
				if (msg.obj != null) {
					Toast.makeText(DownloadActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				refresh();
				break;
			}
		}
	};

	/** Progress of both download services, and CheckNetService's pause, refresh the lists. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		appContext = (AppContext) getApplication();
		dao = new Dao(this);
		list_yixiazai = (ListView) findViewById(R.id.list_yixiazai);
		list_weixiazai = (ListView) findViewById(R.id.list_weixiazai);
		btn_yixiazai = (Button) findViewById(R.id.btn_yixiazai);
		btn_zhengxiazai = (Button) findViewById(R.id.btn_zhengxiazai);
		delete = (Button) findViewById(R.id.delete);
		btn_yixiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(true);
			}
		});
		btn_zhengxiazai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(false);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is kept here as well as in the adapter because refresh builds a new
				// adapter and must reapply it.
				edit = !edit;
				delete.setText(edit ? "完成" : "编辑");
				yixiazaiAdapter.setSelectItem(edit);
				yixiazaiAdapter.notifyDataSetChanged();
			}
		});
		list_yixiazai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);
			}
		});
		// Registered in onCreate and removed in onDestroy, so the lists also refresh while the
		// screen sits in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.ACTION_UPDATE_DATA);
		filter.addAction(AgainDownloadService.ACTION_UPDATE_DATA);
		filter.addAction(CheckNetService.ACTION_CHECK);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate fills no list, so the first query happens here; it also picks up changes made
		// while the screen was away.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** Requeries both lists for the stored user. */
	private void refresh() {
		// Read again on each call, with "" when no user is stored, so a change of user shows that
		// user's rows.
		username = getSharedPreferences("userinfo", MODE_PRIVATE).getString("username", "");
		if (yixiazai != null) {
			yixiazai.close();
			zhengzai.close();
		}
		yixiazai = dao.searchalldownload(username);
		yixiazaiAdapter = new YixiazaiAdapter(this, yixiazai, handler, dao);
		yixiazaiAdapter.setSelectItem(edit);
		list_yixiazai.setAdapter(yixiazaiAdapter);
		zhengzai = dao.searchunfinished(username);
		list_weixiazai.setAdapter(new ZhengzaiAdapter());
	}

	private void showTab(boolean done) {
		list_yixiazai.setVisibility(done ? View.VISIBLE : View.GONE);
		list_weixiazai.setVisibility(done ? View.GONE : View.VISIBLE);
		btn_yixiazai.setTextColor(done ? 0xff1A91E5 : 0xff000000);
		btn_zhengxiazai.setTextColor(done ? 0xff000000 : 0xff1A91E5);
	}

	/** Plays a downloaded item offline: a video in PlayerActivity, a document in a PDF viewer. */
	private void play(int position) {
		// The list position is used directly as the row of the finished cursor.
		yixiazai.moveToPosition(position);
		// Column 8 is courseid, which also names the file: id "123" plays SD_PATH + "123".
		String id = yixiazai.getString(8);
		String path = DownloadService.SD_PATH + id;
		// column 12: views left, 0 refuses, -1 is unlimited
		if (yixiazai.getInt(12) == 0) {
			Toast.makeText(this, "此课程授权数已用完!", Toast.LENGTH_LONG).show();
		} else if ("document".equals(yixiazai.getString(17))) {
			PdfUtils.pdfDecode(this, path, id);
		} else {
			SyncCourceProgress courceProgress = new SyncCourceProgress();
			courceProgress.setId(StringUtils.toInt(id, -1));
			courceProgress.setIsPdf("false");
			String type = yixiazai.getString(10);
			// Column 10 is type: a non-empty value gives "sc", and null or "" gives "nc".
			courceProgress.setType(type != null && !"".equals(type) ? "sc" : "nc");
			courceProgress.setUuid(appContext.getProperty("aynccourcecookie"));
			ArrayList<String> playlist = new ArrayList<String>();
			playlist.add(path);
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("selected", 0);
			intent.putExtra("playlist", playlist);
			intent.putExtra("aynccourceprogress", courceProgress);
			startActivity(intent);
		}
	}

	/** Pauses a downloading item in the service that runs it (see biaozhi). */
	private void pause(String id) {
		// A resume from this screen sets biaozhi to 1, which sends this lookup to
		// AgainDownloadService's map. When no downloader is held under the id, only the row's
		// status changes.
		Downloader downloader = (biaozhi == 0 ? DownloadService.downloaders : AgainDownloadService.downloaders).get(id);
		if (downloader != null) {
			downloader.pause();
		}
		// Status 2 is paused, the same value updatealldownstatus sets.
		dao.updatedownloadstatus(2, id);
		refresh();
	}

	/**
	 * Resumes an unfinished item through AgainDownloadService: on Wi-Fi, or on mobile data when the
	 * network setting allows it, once the site hands out its download URL again.
	 */
	private void resume(final String id, final String title, final String snapid, final String type,
			final int shouquan, final int usetimes, final String contentType) {
		// getActiveNetworkInfo returns null when no network is active.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			return;
		}
		// Any network other than Wi-Fi is refused unless the "check" setting in "data" is false.
		// When that setting was never stored it defaults to true and refuses.
		if (!"WIFI".equals(info.getTypeName()) && getSharedPreferences("data", MODE_PRIVATE).getBoolean("check", true)) {
			Toast.makeText(this, "您正在使用2G/3G网络，若继续下载请进入学习中心打开网络设置开关", Toast.LENGTH_LONG).show();
			return;
		}
		// The two HTTP requests in getdownloadurl run off the main thread.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				String url = getdownloadurl(id, snapid, type);
				Message msg = new Message();
				msg.what = 7;
				// the first marker found wins, as in CheckNetService
				if (url == null) {
					msg.obj = "请求失败，请检查网络";
				} else if (url.contains("no_auth")) {
					msg.obj = "没有权限下载该课程，请重新登录或联系客服";
				} else if (url.contains("not_exist")) {
					msg.obj = "该课程已从服务器上删除";
				} else if (url.contains("done_fail")) {
					msg.obj = "该课程转换失败";
				} else if (url.contains("doing")) {
					msg.obj = "该课正在转换";
				} else {
					// biaozhi is set before the service starts, so a later pause looks in
					// AgainDownloadService's map. The row is marked downloading (1) at once, so
					// the next refresh already shows it running.
					biaozhi = 1;
					dao.updatedownloadstatus(1, id);
					Intent intent = new Intent(DownloadActivity.this, AgainDownloadService.class);
					intent.putExtra("url", url);
					intent.putExtra("courseid", id);
					intent.putExtra("title", title);
					intent.putExtra("snapid", snapid);
					intent.putExtra("type", type);
					intent.putExtra("shouquanshu", shouquan);
					intent.putExtra("usetimes", usetimes);
					intent.putExtra("downstatus", 1);
					intent.putExtra("contentType", contentType);
					intent.putExtra("isexist", "0");
					startService(intent);
				}
				// Sent in every branch; on success obj stays null, so the handler only refreshes.
				handler.sendMessage(msg);
			}
		});
	}

	/** The final download URL of an item (offline path, then the video URL), or null. */
	private String getdownloadurl(String id, String snapid, String type) {
		try {
			// The first response is JSON whose "path" becomes the id of the second request. A
			// failed request, bad JSON or a missing "path" throws, and the catch turns that into
			// null, which resume reports as a failed request.
			String json = appContext.getcourseurl(URLs.BASE_URL + "course.do?action=getVideoUrlForOfflineDownload&id=" + id
					+ "&courseId=" + snapid + "&type=" + type);
			String path = new JSONObject(json).getString("path");
			return new PageReader().connectAnyStatus(URLs.BASE_URL03 + "course.do?action=videoUrlForMobile&id=" + path
					+ "&courseId=" + id + "&src=android");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Stops an unfinished item and deletes its row and file. */
	private void remove(String id) {
		// Stops any running downloader and marks the row paused before the row and the file under
		// SD_PATH are deleted.
		pause(id);
		dao.deleteone(id);
		// The result of delete is ignored, so a file that is already gone raises no error.
		new File(DownloadService.SD_PATH + id).delete();
		refresh();
	}

	/** Rows of the downloading tab (zhengzaixiazai_item) over the unfinished cursor. */
	private class ZhengzaiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count of the unfinished cursor, which refresh replaces together with this
			// adapter.
			return zhengzai.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew, and its listeners capture the values read below, so they
			// act on this row's item even after the shared cursor moves on.
			View view = getLayoutInflater().inflate(R.layout.zhengzaixiazai_item, null);
			// The cursor is shared by all rows, so every value is copied out before the next
			// getView moves it.
			zhengzai.moveToPosition(position);
			final String id = zhengzai.getString(8);
			final String title = zhengzai.getString(7);
			final String snapid = zhengzai.getString(9);
			final String type = zhengzai.getString(10);
			final int shouquan = zhengzai.getInt(12);
			final int usetimes = zhengzai.getInt(13);
			final String contentType = zhengzai.getString(17);
			final int status = zhengzai.getInt(14);
			// column 3 is the last byte's offset, column 4 the bytes done
			int size = zhengzai.getInt(3) + 1;
			int done = zhengzai.getInt(4);
			((ImageView) view.findViewById(R.id.course_logo)).setImageResource("document".equals(contentType)
					? R.drawable.activity_course_detail_content_layout_lv_item_pdf_icon
					: R.drawable.activity_course_detail_content_layout_lv_item_flv_icon);
			((TextView) view.findViewById(R.id.coursetitle)).setText(title);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.custom_choose_sb);
			bar.setMax(size);
			bar.setProgress(done);
			((TextView) view.findViewById(R.id.yixiazai)).setText(yixiazaiAdapter.FormetFileSize(done));
			((TextView) view.findViewById(R.id.quanbu)).setText(yixiazaiAdapter.FormetFileSize(size));
			ImageView img_status = (ImageView) view.findViewById(R.id.img_status);
			TextView text_status = (TextView) view.findViewById(R.id.text_status);
			// column 14: 1 downloading, 0 waiting, 2 paused
			if (status == 1) {
				img_status.setImageResource(R.drawable.zhengzai);
				text_status.setText("正在下载");
			} else if (status == 0) {
				img_status.setImageResource(R.drawable.xiazai_btn);
				text_status.setText("等待下载");
			} else {
				img_status.setImageResource(R.drawable.zanting);
				text_status.setText("已暂停");
			}
			view.findViewById(R.id.ll_status).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// status is the value read at draw time: a downloading row pauses, while
					// waiting and paused rows both resume.
					if (status == 1) {
						pause(id);
					} else {
						resume(id, title, snapid, type, shouquan, usetimes, contentType);
					}
				}
			});
			view.findViewById(R.id.courses_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(id);
				}
			});
			return view;
		}
	}
}
