/*
 * Shows a paged course list from one of two URL shapes: an organisation's courses when isJG is
 * set, otherwise allCourseUrl with ti. The launching intent supplies the title, type, ti, havemin,
 * isJG and an optional URL. getKnowledgeBase runs on a pool thread and posts the new rows and then
 * a status message to mHandler, which updates the load-more footer and redraws. loadMore advances
 * start by limit before each fetch. addcourseFavorite reports through the same handler.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.activity.adapter.KnowledegebaseAdapter;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Paged course list of a channel, an organisation or the recommended courses.
 */
public class KnowledgebaseActivity extends AbsSubActivity implements AdapterView.OnItemClickListener {

	/** Written by KnowledegebaseAdapter's scroll listener. */
	public static boolean enclick = true;

	private static final int WHAT_DID_LOAD_DATA = 1;
	private static final int WHAT_DID_MORE = 12;

	private PullToRefreshListView listView;
	private KnowledegebaseAdapter kba;
	private AppContext appContext;
	private Intent fromIntent;
	private List<KnowledgeBaseInfo> list = new ArrayList<KnowledgeBaseInfo>();
	private Collect m_collect;

	/** 接口传值 Start*/
	public int min = 0;
	public int limit = 12;
	public int start = 0;
	public String type = "";
	public String ti = "";
	public String st = "";
	/** 接口传值 End*/

	private String mTitle;
	/** true: ti is an organisation id and the list is that organisation's courses. */
	private boolean isJG = false;
	private int havemin = 0;
	private String allCourseUrl = URLs.indexCourse;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
			case WHAT_DID_MORE:
				listView.onLoadMoreComplete(false);
				break;
			// -3 means the fetched page was empty. If the list is still empty there are no courses
			// at all; otherwise it is the end of the list.
			case -3:
				listView.onLoadMoreComplete(true);
				if (list.size() == 0) {
					UIHelper.ToastMessage(KnowledgebaseActivity.this, "暂无此内容...");
				} else {
					UIHelper.ToastMessage(KnowledgebaseActivity.this, "没有更多数据！");
				}
				break;
			case -2:
				listView.onLoadMoreComplete(false);
				UIHelper.ToastMessage(KnowledgebaseActivity.this, R.string.network_not_connected);
				break;
			case 102:
				// what 102 comes from addcourseFavorite or saveLocal. The server's message
				// "success" is shown as a fixed success text, and any other message is shown as
				// sent.
				if ("success".equals(m_collect.getMessage())) {
					UIHelper.ToastMessage(KnowledgebaseActivity.this, "收藏成功");
				} else {
					UIHelper.ToastMessage(KnowledgebaseActivity.this, m_collect.getMessage());
				}
				break;
			case 103:
				UIHelper.ToastMessage(KnowledgebaseActivity.this, m_collect.getMessage());
				break;
			case Constants.COLLECTION_FULL:// 本地收藏已经满了
				UIHelper.ToastMessage(KnowledgebaseActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
			// a page shorter than limit is the last one
			if (list.size() < start + limit) {
				// With limit 12, start is 12 after one loadMore. A 5-row page leaves 17 rows,
				// below 24, so the footer is removed; a full page gives 24 rows and the footer
				// stays.
				listView.rmFooterView();
			} else {
				listView.addFooterView();
			}
			// This runs for every message, so favourite results also redraw the list and end any
			// pull-to-refresh.
			kba.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledgebase);
		appContext = (AppContext) getApplication();
		fromIntent = getIntent();
		mTitle = fromIntent.getStringExtra("title");
		// A missing type or ti becomes an empty string, so the URL gets an empty parameter instead
		// of the text null.
		type = fromIntent.getStringExtra("type") != null ? fromIntent.getStringExtra("type") : "";
		ti = fromIntent.getStringExtra("ti") != null ? fromIntent.getStringExtra("ti") : "";
		havemin = fromIntent.getIntExtra("havemin", 0);
		isJG = fromIntent.getBooleanExtra("isJG", false);
		if (fromIntent.getStringExtra("allcourseurl") != null) {
			allCourseUrl = fromIntent.getStringExtra("allcourseurl");
		}
		((TextView) findViewById(R.id.all_title)).setText(mTitle);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gobackWithResult(1, fromIntent);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.main_list);
		// The adapter holds the same list object that new pages are appended to, so
		// notifyDataSetChanged is enough to show them.
		kba = new KnowledegebaseAdapter(this, listView, list);
		listView.setAdapter(kba);
		listView.setOnItemClickListener(this);
		listView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				loadMore();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				boolean scrollEnd = false;
				try {
					// This checks whether the footer is the last visible row. An exception here
					// leaves scrollEnd false, so no load starts.
					if (view.getPositionForView(listView.getFooterView()) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				if (scrollEnd && listView.getCurLVSType() != 1) {
					listView.setAutoLoadMoreListener();
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		DialogHelper.setSearchMsg(this, "正在努力加载数据...");
		// The first page is fetched with start 0 and min 0.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getKnowledgeBase(WHAT_DID_LOAD_DATA);
			}
		});
	}

	/** Asks for the page after the rows shown, min being the last row's id. */
	private void loadMore() {
		if (!appContext.isNetworkConnected()) {
			listView.onLoadMoreComplete(false);
			UIHelper.ToastMessage(this, R.string.network_not_connected);
			return;
		}
		// min is the last row's id as an int; for example, id "873" gives 873. It is sent only
		// when havemin is 1.
		min = list.size() > 0 ? Integer.parseInt(list.get(list.size() - 1).id) : 0;
		// start moves forward before the fetch, so after the first 12 rows the request asks from
		// 12 on.
		start = start + limit;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getKnowledgeBase(WHAT_DID_MORE);
			}
		});
	}

	/** Runs on a pool thread: appends the page at start to list, then tells mHandler. */
	public void getKnowledgeBase(int loadType) {
		// isJG picks the organisation endpoint with ti as orgId. Otherwise ti is appended to
		// allCourseUrl, which must already carry a query string.
		String url = (isJG ? URLs.BASE_URL + "organization.do?action=showCourseListForOrganizationCourse&orgId=" + ti
				: allCourseUrl + "&ti=" + ti) + "&start=" + start + "&limit=" + limit + "&st=" + st + "&type=" + type
				+ (havemin == 1 ? "&min=" + min : "");
		Message msg = new Message();
		try {
			final List<KnowledgeBaseInfo> page = JsonUtil.KnowledgeBaseInfoJson(appContext.getKnowledgeBase(url));
			// An empty page becomes -3, so the handler can tell the end of the list from a loaded
			// page.
			msg.what = page.size() == 0 ? -3 : loadType;
			// the rows are added on the main thread, where the list is shown
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					list.addAll(page);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = -2;
		}
		// This is sent after the post above on the same handler, so the rows are added before
		// handleMessage checks the list size.
		mHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 1..list.size() are the header or footer rows and open nothing.
		if (position < 1 || position > list.size()) {
			return;
		}
		if (appContext.isNetworkConnected()) {
			Intent intent = new Intent(this, CourseDetailActivity.class);
			// position 0 is the list's header row
			intent.putExtra("course_id", list.get(position - 1).id);
			startActivity(intent);
		} else {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
	}

	/** Adds a row's course to the favourites (called by KnowledegebaseAdapter): the server's when logged in, else the local store. */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		DialogHelper.setSearchMsg(this, "正在收藏...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				// A new Collect is made for each request; the handler reads its message for what
				// 102 and 103.
				m_collect = new Collect();
				try {
					if (appContext.isLogin()) {
						String json = appContext.addcourseFavorite(URLs.BASE_URL03
								+ "/changeFavorite.do?action=addCourseToFavourite&id=" + knowledgeBaseInfo.id);
						JSONObject result = new JSONObject(json);
						String message = result.getString("message");
						// A server reply of notLogin falls back to the local store.
						if (message.equalsIgnoreCase("notLogin")) {
							saveLocal(knowledgeBaseInfo, msg);
						} else if (message.equalsIgnoreCase("courseId is not number")) {
							msg.what = 103;
							m_collect.setMessage("课件不存在");
						} else {
							msg.what = 102;
							m_collect.setMessage(message);
							m_collect.setSuccess(result.getBoolean("success"));
						}
					} else if (appContext.getLocalCollectioSizeIsFull()) {
						// When logged out with a full local store, the toast says the store is
						// full if this course isn't saved yet, or that it is already saved.
						msg.what = Constants.COLLECTION_FULL;
						msg.obj = appContext.isNotInLocalCollection(knowledgeBaseInfo)
								? getResources().getString(R.string.collection_size_full) : "您已经收藏了!";
					} else {
						saveLocal(knowledgeBaseInfo, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including unparsable JSON, is reported as 收藏失败 through what
					// 103.
					msg.what = 103;
					m_collect.setMessage("收藏失败");
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	private void saveLocal(KnowledgeBaseInfo knowledgeBaseInfo, Message msg) throws AppException {
		if (appContext.saveLocalCollection(knowledgeBaseInfo)) {
			msg.what = 102;
			m_collect.setMessage("收藏成功");
		} else {
			msg.what = 103;
			m_collect.setMessage("您已经收藏了!");
		}
	}
}
