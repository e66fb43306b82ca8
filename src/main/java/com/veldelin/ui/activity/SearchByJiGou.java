/*
 * Lets the user search organizations by keyword, optionally narrowed by a category id picked from
 * a popup, and lists the results page by page with load-more. A search or a category pick resets
 * the static page to 1, clears the static sfinfo list and passes the current text and category to
 * searchOrganizations. That method runs searchorg on the thread pool; searchorg fetches the page
 * numbered by page and posts a message to mHandler, which appends the rows on the main thread and
 * refreshes the list. Load-more, from the list's callback or from scrolling the footer into view,
 * increments page first and posts WHAT_DID_MORE, so rows are appended rather than replaced.
 * Tapping a row opens KnowledgebaseActivity for that organization.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.FindCourseBean;
import com.veldelin.app.entity.FindCourseByOrganizationBean;
import com.veldelin.app.entity.FindCourseSecondBean;
import com.veldelin.ui.activity.adapter.FindCourseThreeAdapter;
import com.veldelin.ui.activity.adapter.FindOrgAdapter;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import www.ysedu.com.R;

public class SearchByJiGou extends AbsSubActivity implements OnClickListener,
		Constants {

	private static final String TAG = "SearchByJiGou";
	private GridView threeGridView;
	private View view;
	private PopupWindow popupWindow;
	private TextView sortBtn;
	private TextView start;
	private TextView mSearchBtn;
	private EditText mSearchEdt;

	/**
	 * Static, so the page counter is shared by every instance of this screen and outlives it;
	 * searchorg reads it when the request is built, so callers must set it before calling
	 * searchOrganizations.
	 */
	public static int page = 1;
	private List<String> mStrings = new ArrayList<String>();

	AppContext ac;
	private PullToRefreshListView listView;
	/**
	 * Static list that is also handed to FindOrgAdapter; in this class it is changed only on the
	 * main thread, by mHandler appending rows and by the search and category paths clearing it.
	 */
	public static List<FindCourseByOrganizationBean> sfinfo = new ArrayList<FindCourseByOrganizationBean>();
	private FindOrgAdapter adapter;

	private static final int WHAT_DID_LOAD_DATA = 10;
	private static final int WHAT_DID_REFRESH = 11;
	private static final int WHAT_DID_MORE = 12;		
	/**
	 * Used both as the request type and as the message code for a first-page result, so it must
	 * stay distinct from WHAT_DID_MORE and the failure codes handled in mHandler.
	 */
	private static final int INIT_DATA_TYPE = 1;
	private Intent frontIntent;
	private Intent fromIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findcourse_byjigou_layout);
		ac = (AppContext) this.getApplication();
		frontIntent = getIntent();
		initUI();
		bindUI();

		// Category data passed in by the caller; its secondName list fills the category popup, so
		// the sort button's click handler needs this extra to be present.
		findCourseBean = (FindCourseBean) getIntent().getSerializableExtra(
				"coursesort");

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if (ac.isNetworkConnected()) {
						Intent intent = new Intent(SearchByJiGou.this, KnowledgebaseActivity.class);
						intent.putExtra("isJG", true);
					   	// List positions run one ahead of sfinfo indexes, so position - 1 picks
					   	// the row; a position outside sfinfo throws, and the empty catch below
					   	// swallows that and any other failure in starting the activity.
					   	intent.putExtra("ti",sfinfo.get(position - 1).orgId+"");
						intent.putExtra("title", sfinfo.get(position - 1).screenName+"");
						startActivity(intent);
					} else {
						UIHelper.ToastMessage(SearchByJiGou.this,
								R.string.network_not_connected);
					}
				} catch (Exception e) {
				}
			}
		});

		// Manual load-more: page is bumped before the request so searchorg asks for the next page,
		// e.g. after a first search page is 1 and this call fetches curPage=2.
		listView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
			public void OnLoadMore() {
				if (ac.isNetworkConnected()) {
					page++;
					searchOrganizations(getEdtText(), ti, WHAT_DID_MORE);
				} else {
					Message msg = new Message();
					// network connection error
					msg.what = NETWORK_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		});
	
	
		// Created once and reused by every search, because it is bound to the same static sfinfo
		// list that mHandler appends to.
		adapter = new FindOrgAdapter(this, listView,sfinfo,mHandler);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the custom list keeps its own scroll state for
				// pull-to-refresh.
				listView.onScrollStateChanged(view, scrollState);
				boolean scrollEnd = false;
				try {
					// Scroll end means the footer row is the last visible one; when the footer is
					// not in the list the lookup can throw, which leaves scrollEnd false.
					if (view.getPositionForView(listView.getFooterView()) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				
				// Auto load-more fires only when the list does not report state type 1; like the
				// manual path it increments page before requesting.
				if (scrollEnd && listView.getCurLVSType() != 1) {

					try {
						if (ac.isNetworkConnected()) {
							listView.setAutoLoadMoreListener();
							page++;
							searchOrganizations(getEdtText(), ti, WHAT_DID_MORE);
						} else {
							Message msg = new Message();
							// network connection error
							msg.what = NETWORK_ERROR;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				if (firstVisibleItem == 0) {
					Log.e("log", "滑到顶部");
				}
			}
			
		});
	}

	private void initUI() {
		((TextView) this.findViewById(R.id.all_title)).setText("按机构找");
		this.findViewById(R.id.all_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Hides the keyboard tied to the search field's window, then returns result code
				 // 1 with the intent this screen was started with.
				 InputMethodManager inputManager = (InputMethodManager) SearchByJiGou.this
                         .getSystemService(Context.INPUT_METHOD_SERVICE);
                 inputManager.hideSoftInputFromWindow(
                		 SearchByJiGou.this.mSearchEdt.getWindowToken(), 0);
                 SearchByJiGou.this.gobackWithResult(1, frontIntent);
			}
		}); 
		
		
		sortBtn = (TextView) findViewById(R.id.all_sort1);
		start = (TextView) findViewById(R.id.all_start1);
		sortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the category popup under the button with the categories from the starting
				// intent; the arrow shows ▲ while it is open and goes back to ▼ on dismiss.
				showWindow(v,findCourseBean.secondName);
				start.setText("▲");
			}
		});
		mSearchEdt = (EditText) findViewById(R.id.search_et_search_com);
		mSearchEdt.setHint("请输入关键字");
		mSearchBtn = (TextView) findViewById(R.id.menu_iv_search);
		listView = (PullToRefreshListView) findViewById(R.id.findorg_list);
		// Focus and cursor are set before popSoftInput, so the keyboard its timer toggles 100 ms
		// later belongs to the search field.
		mSearchEdt.requestFocus();
		mSearchEdt.setFocusable(true);
		mSearchEdt.setCursorVisible(true);
		popSoftInput(SearchByJiGou.this, mSearchEdt);

	}

	private void bindUI() {
		mSearchBtn.setOnClickListener(this);
	}

	private String getEdtText() {
		return mSearchEdt.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_iv_search:
			// Only empty text is rejected here; text made of spaces passes this test and is
			// searched.
			if (getEdtText() == null || "".equals(getEdtText())) {
				Toast.makeText(SearchByJiGou.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (ac.isNetworkConnected()) {
					// A new search starts over: page 1, no rows, and the adapter set again so the
					// list shows the emptied data before results arrive.
					page = 1;
					sfinfo.clear();
					listView.setAdapter(adapter);
					DialogHelper.showSearchToast(SearchByJiGou.this);
					searchOrganizations(getEdtText() , ti, INIT_DATA_TYPE);
				} else {
					UIHelper.ToastMessage(this, R.string.network_not_connected);
				}
			}
			break;
		}
	}

	/**
	 * Shows a toast and drops the footer on empty input. Otherwise runs the request on the pool,
	 * whose result comes back through mHandler.
	 */
	private void searchOrganizations( final String searchKey , final String ti , final int type) { 
		// Also reached from load-more and from a category pick when the field is empty; removing
		// the footer leaves no load-more row on screen for the empty query.
		if (searchKey == null || "".equals(searchKey)) {

			Toast.makeText(SearchByJiGou.this, "搜索内容不能为空", Toast.LENGTH_SHORT)
					.show();
			listView.rmFooterView();
			adapter.notifyDataSetChanged();
		} else {
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						searchorg(searchKey , ti , type);
					}
				});
		}
	}

	/**
	 * Runs on the main thread. Message codes are INIT_DATA_TYPE for the first page, WHAT_DID_MORE
	 * for an appended page, NETWORK_ERROR for no network, -3 for an empty page or bad JSON, and -2
	 * for any other failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			// Rows are appended for any message that carries them, whatever its code; in this
			// class only searchorg's success path attaches rows.
			if (msg.obj != null) {
				sfinfo.addAll((List<FindCourseByOrganizationBean>) msg.obj);
			}
			switch (msg.what) {
			case INIT_DATA_TYPE:
				// onLoadMoreComplete resets the list's loading state; the sort bar becomes visible
				// only once a first page has arrived.
				listView.onLoadMoreComplete(false);
				listView.setAdapter(adapter);
				findViewById(R.id.jigou_sort_pop).setVisibility(View.VISIBLE);
				break;
			case WHAT_DID_MORE:
				listView.onLoadMoreComplete(false);
				adapter.notifyDataSetChanged();
				break;
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					FindOrgAdapter adapter = new FindOrgAdapter(SearchByJiGou.this,
							listView,sfinfo,mHandler);
					listView.setAdapter(adapter);
					listView.setVisibility(android.view.View.GONE);
					adapter.notifyDataSetChanged();
					listView.setVisibility(android.view.View.VISIBLE);
				}
				break;
			// network connection error
			case NETWORK_ERROR:
				listView.onLoadMoreComplete(false);
				UIHelper.ToastMessage(SearchByJiGou.this,
						R.string.network_not_connected);
				break;
			// The message depends on whether rows are already shown: with rows it reports an empty
			// further page, otherwise an empty search.
			case -3:
				listView.onLoadMoreComplete(false);
				if(sfinfo.size()>0){
					UIHelper.ToastMessage(SearchByJiGou.this,
							R.string.load_more_isnull);
				}else{
					UIHelper.ToastMessage(SearchByJiGou.this,
							R.string.search_result_null);
				}
				break;
			// Tells a lost connection apart from other failures by checking connectivity again
			// when the message is handled.
			case -2:
				if (SearchByJiGou.this.ac.isNetworkConnected()) {
					UIHelper.ToastMessage(SearchByJiGou.this,
							R.string.search_result_null);
				} else {
					UIHelper.ToastMessage(SearchByJiGou.this,
							R.string.network_not_connected);
				}
				break;
			default:
				break;
			}
			
			// Footer visibility depends on the total rows shown, not on the last page's size: e.g.
			// 8 rows after a first search removes it, while 12 or more keeps it so load-more can
			// trigger.
			if (sfinfo.size() < 12) {
				listView.rmFooterView();
			} else {
				listView.addFooterView();
			}
			adapter.notifyDataSetChanged();
			// Ends any pull-to-refresh animation on every message, failures included.
			listView.onRefreshComplete();
		}
	};

	/**
	 * Blocking HTTP call, so it must run off the main thread. It sends each non-empty page in the
	 * message of type, and the handler adds it to sfinfo. An empty page, or a JSONException, posts
	 * -3. Any other exception posts -2.
	 */
	public void searchorg(String key , String ti ,final int type) {
		String url = URLs.BASE_URL01 + "mobile.do?action=searchOrganization";
		Map<String , Object> params = new HashMap<String, Object>();
		// URLEncoder.encode without a charset uses the platform default encoding; an empty ti
		// means no category filter.
		params.put("key", URLEncoder.encode(key));
		params.put("ti", ti);
		params.put("curPage", page);
		url = URLs._MakeURL(url, params);
		AppContext appContext = (AppContext) getApplication();
		try {
			String json = ApiClient.http_get(appContext, url);
			final List<FindCourseByOrganizationBean> findOrgjson = JsonUtil.FindOrgjson(json);
			if (findOrgjson.size() == 0) {
				Message msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
			} else {
				// the rows travel in the message; the handler adds them on the main thread
				Message msg = new Message();
				msg.obj = findOrgjson;
                msg.what = type;
                mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			if (e instanceof JSONException) {
				Message msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} else {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -2;
				mHandler.sendMessage(msg);
			}
		}
	}

	private FindCourseBean findCourseBean;

	private void showWindow(View parent , final List<FindCourseSecondBean> list) {
		// The popup, its view and its grid are built once and reused; each opening only installs a
		// new adapter and fresh listeners over the given list.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.findcourse_three_pop, null);
			threeGridView = (GridView) view
					.findViewById(R.id.find_course_three_gridView);
			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		FindCourseThreeAdapter adapter = new FindCourseThreeAdapter(SearchByJiGou.this,
				list);

		threeGridView.setAdapter(adapter);

		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true);// 设置PopupWindow外部可触摸

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				start.setText("▼");
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。

		popupWindow.showAsDropDown(parent);

		threeGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				page = 1;
				ti = "";
				// A category id of 0 clears the filter with an empty ti; any other id is sent as
				// its decimal string, e.g. id 7 becomes "7".
				if (list.get(position).getId() == 0) {
					ti = "";
				} else {
					ti = list.get(position).getId() + "";
				}
				// A pick restarts the search at page 1 with the current text; with an empty field,
				// searchOrganizations only shows the toast.
				sfinfo.clear();
				listView.setAdapter(SearchByJiGou.this.adapter);
				searchOrganizations(getEdtText() , ti, INIT_DATA_TYPE);
				sortBtn.setText(list.get(position).getTitle());
				start.setText("▼");
			}
		});

		// Any touch on the popup's view dismisses it; returning false leaves the event unconsumed,
		// so the view's normal handling still runs.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				start.setText("▼");
				return false;
			}
		});
	}

	/**
	 * Current category filter, read by every later load-more, so extra pages keep the same filter
	 * until another category is picked.
	 */
	private String ti = "";

	@SuppressWarnings("unused")
	private void showInputMenu(final EditText et) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		mSearchEdt.clearFocus();
		super.onResume();

	}

	public void popSoftInput(Context context, final EditText et) {

		Timer timer = new Timer();
		// Runs on a Timer thread after 100 ms and toggles the soft keyboard instead of showing it,
		// so the call flips whatever state the keyboard is in at that moment.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

	}

	public static void hideSoftInput(Context context, Activity actity) {

		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs a view of actity to hold focus, because the window token comes from the currently
		// focused view.
		inputManager.hideSoftInputFromWindow(actity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
}
