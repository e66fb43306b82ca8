/*
 * Shows the server's optional-course list as a paged, pull-to-refresh list that grows one page at
 * a time. onCreate builds the screen and fetches the first page. The load-more listener, or the
 * scroll listener when the footer is the last visible row, advances start by limit and fetches the
 * next page on a pool thread. get_courseinfo posts each result to mHandler, which appends the rows
 * on the main thread, shows or hides the footer and ends the refresh. The listeners and the
 * handler share start: the listeners move it forward and the handler moves it back after a failed
 * fetch.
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
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.Custom_courseInfoAdapter;
import com.veldelin.ui.domain.Custom_courseInfo;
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

public class ZixuanCourseActivity extends AbsSubActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Kept so that both back controls can hand it to gobackWithResult.
	 */
	private Intent fromIntent;
	private AppContext appContext;
	/**
	 * Static, so the view and the rows outlive this instance and are shared with any other
	 * instance. DownInfoData clears the rows before the first fetch.
	 */
	public static PullToRefreshListView mPullDownView;
	Custom_courseInfoAdapter ccadapter;
	public static List<Custom_courseInfo> list = new ArrayList<Custom_courseInfo>();

	/** The handler code for an appended page. */
	private static final int WHAT_DID_MORE = 12;

	/**
	 * limit is the page size and start is the offset of the page to request. With limit 12, pages
	 * are requested at start 0, 12, 24 and so on.
	 */
	public int limit = 12;
	public int start = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixuankecheng);
		this.fromIntent = getIntent();
		appContext = (AppContext) getApplication();
		init();
		// init() must run first, because it assigns mPullDownView from the layout and these calls
		// use it.
		ccadapter = new Custom_courseInfoAdapter(this, mPullDownView, mHandler);
		mPullDownView.setAdapter(ccadapter);
		mPullDownView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {

			@Override
			public void OnLoadMore() {
				if (CheckNet()) {
					// start moves forward before the fetch is queued, so the pool thread reads the
					// new offset. A failed fetch (code 2) moves it back.
					start = start + limit;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							get_courseinfo(start + "", limit + "",
									WHAT_DID_MORE);
						}
					});
				} else {
					// Code 3 only shows the network toast and leaves start unchanged.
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
				boolean enable = false;
				// An exception here is swallowed and leaves enable false, so nothing is fetched on
				// this scroll change.
				try {
					if (view.getPositionForView(mPullDownView.getFooterView()) == view
							.getLastVisiblePosition()) {
						enable = true;
					}
				} catch (Exception e) {
				}

				// A page is fetched only when the footer is the last visible row and the list
				// view's getCurLVSType() is not 1.
				if (enable && mPullDownView.getCurLVSType() != 1) {
					if (CheckNet()) {
						mPullDownView.setAutoLoadMoreListener();
						// This is the same step as the load-more path, and both paths advance the
						// one shared start.
						start = start + limit;
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							public void run() {
								get_courseinfo(start + "", limit + "",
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

	/**
	 * Runs on the UI thread. Background fetches post the codes 1 (first page) and 12 (next page) with the
	 * page's rows, which are added here, 2 (fetch failed) and 3 (no network).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Rows are appended before the switch, whatever the code. Only successful fetches
			// attach rows to obj.
			if (msg.obj != null) {
				list.addAll((List<Custom_courseInfo>) msg.obj);
			}
			switch (msg.what) {
			case 1:
				mPullDownView.onLoadMoreComplete(false);
				ccadapter.notifyDataSetChanged();
				DialogHelper.dismissSearchToast();
				break;
			case 2:
				DialogHelper.dismissSearchToast();
				// the page asked for did not come: the next load-more asks for it again
				if (start > 0) {
					start = start - limit;
				}
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "没有更多的数据可加载");
				mPullDownView.onLoadMoreComplete(false);
				break;
			case 3:
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "网络异常，请检查网络");
				break;
			case 4:
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "网络异常，请检查网络");
				break;
			case WHAT_DID_MORE:
				mPullDownView.onLoadMoreComplete(false);
				ccadapter.notifyDataSetChanged();

				break;
			default:
				break;
			}

			// The threshold is the literal 12, not limit. A first page of 7 rows removes the
			// footer, while 12 or more rows keep it.
			if (list.size() < 12) {
				mPullDownView.rmFooterView();
			} else {
				mPullDownView.addFooterView();
			}
			// Runs for every message, including the network-failure codes 3 and 4.
			ccadapter.notifyDataSetChanged();
			mPullDownView.onRefreshComplete();
		}
	};

	private void init() {
		initUI();
		initData();
	}

	private void initData() {
		DialogHelper.showWaitToast(ZixuanCourseActivity.this);
		DownInfoData();
	}

	private void initUI() {
		mPullDownView = (PullToRefreshListView) findViewById(R.id.zixuanlist);
		findViewById(R.id.all_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZixuanCourseActivity.this.gobackWithResult(1,
								fromIntent);
					}
				});
		findViewById(R.id.all_returntextView1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZixuanCourseActivity.this.gobackWithResult(1,
								fromIntent);
					}
				});
	}

	@SuppressLint("ParserError")
	public void DownInfoData() {
		// The list is static, so rows from an earlier instance would otherwise stay ahead of the
		// first page.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// Code 1 marks the first page. start is still 0 here for a new instance.
				get_courseinfo(start + "", limit + "", 1);
			}
		});
	}

	/**
	 * Runs on a pool thread. It posts type to mHandler with the parsed items, which the handler appends
	 * to the static list. Any exception, including a response missing result.list, posts code 2 instead.
	 */
	public void get_courseinfo(String start, String limit, int type) {
		StringBuilder builder = new StringBuilder();
		// With start 12 and limit 12, the query ends with &limit=12&start=12.
		builder.append(URLs.MObileURL
				+ "studyCenter.do?action=showOptionalCourseList");
		builder.append("&limit=" + limit);
		builder.append("&start=" + start);
		String url = builder.toString();
		String data;
		try {
			data = appContext.getcustom_courseinfo(url);
			// A null or non-JSON response throws here, and the catch posts code 2 as for a missing
			// result.list. An empty list takes the else branch, which posts no message.
			JSONObject json = new JSONObject(data);
			JSONArray jsonStr = json.getJSONObject("result")
					.getJSONArray("list");
			if (data != null && !"".equals(data) && jsonStr.length() != 0) {
				final List<Custom_courseInfo> course_info = JsonUtil
						.Custom_courseinfo(data);
				// the rows travel in the message; the handler adds them on the main thread
				Message msg = new Message();
				msg.obj = course_info;
				msg.what = type;
				mHandler.sendMessage(msg);
			} else {
				Toast.makeText(this, "没有更多的数据可加载", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (CheckNet()) {
			Log.e("a1a", "dshfdsjfkdsfjdsjfjdfjdjfjdfj");
			System.out.println("ooooooooooooooooooooooooooooooooooo");
			Intent intent = new Intent(ZixuanCourseActivity.this,
					CourseDetailActivity.class);
			// position is one ahead of the list index: the row at position 1 opens list.get(0).
			intent.putExtra("course_id", list.get(position -1).courseId + "");
			intent.putExtra("snapshot_id", list.get(position -1).courseSnapshotInfoId + "");
			startActivity(intent); 
		} else {
			Toast.makeText(ZixuanCourseActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @return
	 */
	public boolean CheckNet() {
		// Returns true only when there is an active network and it reports itself available.
		ConnectivityManager cwjManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}



}
