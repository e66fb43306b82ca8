/*
 * Lists the user's study history in a pull-to-refresh list that pages through the server 12
 * records at a time. Each fetch runs getStudyHistory on the shared thread pool, which posts the
 * parsed records to mHandler. The handler appends them to the static list, sets the footer,
 * refreshes the adapter and reacts to the message code: 11 for the first load, 22 for load-more, 2
 * for a failure and 3 for no network. Load-more starts either from the list's load-more listener
 * or from a scroll that stops with the footer as the last visible row. Both paths advance start by
 * 12 before fetching, and tapping a record opens CourseDetailActivity for it.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.XuelijiluAdapter;
import com.veldelin.ui.domain.Xuelijilu;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import www.ysedu.com.R;

public class StudyRecordActivity extends AbsSubActivity implements
		AdapterView.OnItemClickListener {
	// 成员

	public static PullToRefreshListView mPullDownView;

	/**
	 * Static, so it is shared by every instance and outlives the activity. DownInfoData clears it
	 * before the first load.
	 */
	public static List<Xuelijilu> list = new ArrayList<Xuelijilu>();

	private XuelijiluAdapter kba;

	private AppContext appContext;

	private ListView listView;

	/**
	 * start is the server offset of the next page and limit is the page size. start moves in steps
	 * of 12 to match limit.
	 */
	public int limit = 12, start = 0;
	
	private Intent fromIntent;
	/**
	 * 0:刚进入该界面 1:加载更多
	 */
	private int flag = 0;

	private static final int WHAT_DID_MORE = 22;

	public static boolean enclick = true;

	public Handler mHandler = new Handler() {
		@SuppressLint({ "ParserError", "ParserError", "HandlerLeak",
				"ParserError", "ParserError" })
		public void handleMessage(Message msg) {
			// Records are appended before the switch, so any message that carries them grows the
			// list, whatever its what code.
			if (msg.obj != null) {
				list.addAll((List<Xuelijilu>) msg.obj);
			}
			switch (msg.what) {
			case WHAT_DID_MORE:
				mPullDownView.onLoadMoreComplete(false);

				kba.notifyDataSetChanged();

				break;
			case 2:
				DialogHelper.dismissSearchToast();
				// the page asked for did not come: the next load-more asks for it again
				if (start > 0) {
					start = start - 12;
				}

				UIHelper.ToastMessage(StudyRecordActivity.this, "没有更多的数据可加载");
				mPullDownView.onLoadMoreComplete(false);

				break;
			// Result of the first load from DownInfoData. This case also hides the wait toast that
			// initData showed.
			case 11:
				mPullDownView.onLoadMoreComplete(false);

				kba.notifyDataSetChanged();
				DialogHelper.dismissSearchToast();

				break;
			// Posted when CheckNet fails before a load-more. start was not advanced on that path,
			// so nothing needs rolling back.
			case 3:

				UIHelper.ToastMessage(StudyRecordActivity.this, "网络异常，请检查网络");
				break;
			case 4:

				UIHelper.ToastMessage(StudyRecordActivity.this, "网络异常，请检查网络");
				break;
			}
			// Fewer than 12 records in total means the first page was not full, so the load-more
			// footer is removed. For example, 7 records hides it, while 12 or more shows it.
			if (list.size() < 12) {
				mPullDownView.rmFooterView();
			} else {
				mPullDownView.addFooterView();
			}

			// Runs for every message, including the network-error ones, so onRefreshComplete is
			// reached after each result.
			kba.notifyDataSetChanged();
			mPullDownView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuexijilu);
		fromIntent = getIntent();
		appContext = (AppContext) getApplication();
		init();
		// kba is assigned after init has queued the first fetch. The handler that uses it runs on
		// this same main thread, so that fetch's message is handled only after onCreate returns.
		kba = new XuelijiluAdapter(StudyRecordActivity.this, listView, mHandler);
		mPullDownView.setAdapter(kba);
		mPullDownView
				.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
					public void OnLoadMore() {

						if (CheckNet()) {
							flag = 1;
							// start is advanced on the main thread, and the task reads the field
							// when it runs. For example, 0 becomes 12, and the request asks for
							// start=12&limit=12.
							start = start + 12;
							ThreadPoolUtil.getInstance().execute(
									new Runnable() {

										@Override
										public void run() {

											getStudyHistory(start + "", limit
													+ "", WHAT_DID_MORE);
										}
									});
						} else {
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);

						}

					}

				});
		mPullDownView.setOnItemClickListener(this);

		mPullDownView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mPullDownView.onScrollStateChanged(view, scrollState);

				// Any exception while locating the footer leaves atBottom false, so no load
				// starts.
				boolean atBottom = false;
				try {
					atBottom = (view.getPositionForView(mPullDownView
							.getFooterView()) == view.getLastVisiblePosition());
				} catch (Exception e) {

				}
				// 1 表示正在加载更多
				if (atBottom
						&& mPullDownView.getCurLVSType() != 1) {
					if (CheckNet()) {
						mPullDownView.setAutoLoadMoreListener();
						flag = 1;
						start = start + 12;
						ThreadPoolUtil.getInstance().execute(
								new Runnable() {
									@Override
									public void run() {
										getStudyHistory(start + "", limit + "",
												WHAT_DID_MORE);
									}
								});

					} else {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mPullDownView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});

	}

	private void init() {

		initUI();

		initData();

	}

	private void initData() {

		DialogHelper.showWaitToast(this);
		DownInfoData();

	}

	private void initUI() {
		mPullDownView = (PullToRefreshListView) findViewById(R.id.xuexijilulist);
		findViewById(R.id.all_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StudyRecordActivity.this.gobackWithResult(1, fromIntent);
					}
				});
		findViewById(R.id.all_returntextView1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StudyRecordActivity.this.gobackWithResult(1, fromIntent);
					}
				});
	}

	public void getStudyHistory(String start, String limit, int what) {
		// Built from the page values passed in as strings. For example, start 24 and limit 12 give
		// ...&limit=12&start=24.
		String ssid = URLs.MObileURL + "studyHistory.do?action="
				+ "getStudyHistory" + "&limit=" + limit + "&start=" + start;
		try {
			// Blocking network call made on the pool thread.
			String string = appContext.getStudyHistory(ssid);
			JSONObject jsonobject = new JSONObject(string);
			JSONArray jsonArray = jsonobject.getJSONObject("result")
					.getJSONArray("list");
			// A reply with an empty list posts no message, so the list, footer and adapter stay as
			// they were.
			if (string != null && !"".equals(string)
					&& jsonArray.length() != 0) {
				// 基本数据解析
				List<Xuelijilu> xuelijilus = JsonUtil.getStudyHistory(string);
				Message msg = new Message();
				msg.obj = xuelijilus;
				msg.what = what;
				mHandler.sendMessage(msg);
			} else {

				Toast.makeText(StudyRecordActivity.this, "没有更多的数据可加载",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception from fetching or parsing posts what 2, which steps start back by one
			// page.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	public void DownInfoData() {
		// Clears the shared list first, so records left by an earlier instance are not shown
		// again. The fetch uses the current start, which is 0 in a new instance.
		list.clear();

		ThreadPoolUtil.getInstance().execute(
				new Runnable() {
					@Override
					public void run() {
						getStudyHistory(start + "", limit + "", 11);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// the header (row 0) and the load-more footer are no records
		if (arg2 < 1 || arg2 > list.size()) {
			return;
		}
		if (CheckNet()) {
			System.out.println("vvvvvvvvvvvvvvvvvvvvvvv");

			Intent intent = new Intent(StudyRecordActivity.this,
					CourseDetailActivity.class);
			// Row arg2 maps to list index arg2-1 because of the header, so tapping row 1 opens
			// list.get(0). Course rows get only course_id, while other types also get snapshot_id,
			// set from the same itemid.
			if (list.get(arg2 - 1).coursetype.equals("course")) {
				intent.putExtra("course_id", list.get(arg2 - 1).itemid + "");
			} else {
				intent.putExtra("course_id", list.get(arg2 - 1).itemid + "");
				intent.putExtra("snapshot_id", list.get(arg2 - 1).itemid + "");

			}

			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}

	}

	public boolean CheckNet() {
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
		// False when there is no active network or it is reported unavailable. Callers then show a
		// network toast instead of loading.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			return false;
		}
		return true;
	}
}
