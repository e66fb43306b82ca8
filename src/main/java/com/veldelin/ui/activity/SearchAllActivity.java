/*
 * Runs a course search screen. It reads a category tree from the bundled gxs.json asset and lets
 * the user narrow the search through three cascading category popups. It then runs paged keyword
 * searches against the server and shows the results in a pull-to-refresh list. Each search runs on
 * a thread-pool worker in fetchCourses and posts a Message to mHandler, which appends the page to
 * the static sfinfo list the adapter shows, drops "thw" courses and updates the footer. The fields
 * ti, page/start, curFirstStep and curSecondStep carry the current filter and paging between these
 * calls. onCreate must load the category tree and id arrays before any popup or grid click uses
 * them.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.FindCourseBean;
import com.veldelin.app.entity.FindCourseSecondBean;
import com.veldelin.ui.activity.adapter.SearchAllAdapter;
import com.veldelin.ui.activity.adapter.SearchPopAdapter;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.LoadingDialog;
import com.veldelin.ui.widget.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * 搜索整合型页面
 *
 */
public class SearchAllActivity extends AbsSubActivity implements View.OnClickListener,Constants{
	public static boolean enclick = true;
	/**
	 * Set true while fetchCourses runs and false when it ends; the search button ignores taps
	 * while it is true. Being static, it is shared by every instance of this screen.
	 */
	private static boolean isSearch = false;
	/**
	 * Message code for a fresh first page; the handler uses it to decide whether the list gets a
	 * load-more footer.
	 */
	private static final int INIT_DATA_TYPE = 1;
	private static final String TAG = "SearchAllActivity";
	private AppContext appContext;
	private Resources res;

	/**
	 * Category tree parsed from gxs.json: firstName per first-level entry, secondName as its
	 * second-level list, and threeName indexed by second-level position. If the asset cannot be
	 * read it stays null, because initData only logs the error.
	 */
	private List<FindCourseBean> courseSort;

	/**
	 * Arrow markers beside the three popup buttons: ▲ while a popup is open, reset to ▼ when it is
	 * dismissed.
	 */
	private TextView start1;
	private TextView start2;
	private TextView start3;
	/**
	 * Labels showing the current choice at each category level, truncated in showWindow.
	 */
	private TextView all_type1;
	private TextView all_type2;
	private TextView all_type3;
	/**
	 * Built once on first use in showWindow and reused for all three levels; view and
	 * threeGridView belong to it.
	 */
	private PopupWindow popupWindow;
	private View view;
	private GridView threeGridView;
	private Intent frontIntent;
	private EditText mSearchEdt;
	private TextView mSearchBtn;
	private SearchAllAdapter searchAdapter;

	private PullToRefreshListView listView;

	/**
	 * Page size. The row offset is start = (page - 1) * limit, so page 3 asks for rows from 40.
	 */
	public int limit = 20;
	private int start = 0;

	private static final int WHAT_DID_REFRESH = 11;
	private static final int WHAT_DID_LOAD_DATA = 10;
	/**
	 * Code for an appended load-more page; the handler only ends the loading state and refreshes
	 * the adapter.
	 */
	private static final int WHAT_DID_MORE = 12;

	/**
	 * Static result list shared with both adapters. The handler appends each page here, and a new
	 * search or category choice clears it first.
	 */
	public static List<KnowledgeBaseInfo> sfinfo = new ArrayList<KnowledgeBaseInfo>();
	/**
	 * 1-based page number, reset to 1 for every new search and raised by one for each load-more.
	 */
	public static int page = 1;
	LoadingDialog mDialog;
	/**
	 * Outcome of the last favourite attempt. The worker thread fills it before sending 102 or 103,
	 * and the handler reads its message.
	 */
	private Collect m_collect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_all_layout);
        appContext = (AppContext)getApplication();
    	mDialog = new LoadingDialog(this);
    	res = getResources();
    	frontIntent = getIntent();

    	// The category tree and id arrays must be ready before initUI wires up the grid and popups
    	// that index into them.
    	initData();
    	initCourseId();
        initUI();
        bindUI();
      //滚动加载监听
      	listView.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
      		@Override
      		public void OnLoadMore() {
      			// When offline, NETWORK_ERROR tells the handler to end the load-more state and show the
      			// network toast.
      			if (appContext.isNetworkConnected()) {
      				// searchCourse recomputes start from page anyway; for example page 1 becomes 2
      				// and start becomes 20.
      				page++;
      				start = (page - 1) * limit;
      				searchCourse(getEdtText(), ti, WHAT_DID_MORE);
      			} else {
      				Message msg = new Message();
      				msg.what = NETWORK_ERROR;
      				mHandler.sendMessage(msg);
      			}
      		}
      	});

      	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      		@Override
      		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      			     try {
      					if (appContext.isNetworkConnected()) {
      						Intent intent = new Intent(SearchAllActivity.this, CourseDetailActivity.class);
      						// The sfinfo index is the position minus one, so the list's row 0 maps
      						// to no result; a tap there makes get(-1) throw, which the catch below
      						// absorbs.
      						intent.putExtra("course_id", sfinfo.get(position - 1).id + "");
      						startActivity(intent);
      					} else {
      						UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
      					}
      				} catch (Exception e) {
      					e.printStackTrace();
      				}
      		}
      	});

        // The adapter holds the same sfinfo list, so notifying it after the handler appends is
        // enough to show new rows.
        searchAdapter = new SearchAllAdapter(this,listView, sfinfo, mHandler);
      	listView.setAdapter(searchAdapter);

      	String searchKey = getEdtText();
      	// The first search uses the "key" extra that initUI placed in the edit box. With an empty
      	// key, searchCourse only toasts, and ti is "" so no category filter applies.
      	searchCourse(searchKey, ti, INIT_DATA_TYPE);

      	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      		@Override
      		public void onScrollStateChanged(AbsListView view, int scrollState) {
      			listView.onScrollStateChanged(view, scrollState);
      			boolean scrollEnd = false;
      			try {
      				// The end of the list is reached when the footer is the last visible row; any
      				// exception here counts as not at the end.
      				if (view.getPositionForView(listView.getFooterView()) == view.getLastVisiblePosition())
      					scrollEnd = true;
      			} catch (Exception e) {
      				scrollEnd = false;
      			}

      			// Loads the next page only when the list's state type is not 1, keeping the same
      			// key and category ti.
      			if (scrollEnd && listView.getCurLVSType() != 1) {
      				try {
      					if (appContext.isNetworkConnected()) {
      						listView.setAutoLoadMoreListener();
      						page++;
      						start = (page - 1) * limit;
      						searchCourse(getEdtText(), ti, WHAT_DID_MORE);
      					} else {
      						Message msg = new Message();
      						msg.what = NETWORK_ERROR;
      						mHandler.sendMessage(msg);
      					}
      				} catch (Exception e) {
      					e.printStackTrace();
      				}
      			}
      		}

      		@Override
      		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      			listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
      			if (firstVisibleItem == 0) {
      				Log.e("log", "滑到顶部");
      			}
      		}
      	});
    }

    /**
     * Reads the stream as UTF-8 while the reader reports data ready, joining the lines with no
     * separators, which is enough for one JSON document. On IOException it returns whatever was
     * read so far.
     */
    public String converts(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while (br.ready()) {
				String readline = br.readLine();
				sb.append(readline);
			}
			br.close();
		} catch (IOException e) {

		}
		return sb.toString();
	}

    /**
	 * 获取弹框的数据
	 *
	 * @param i
	 * 第一个Button：0   第二个Button:1,  第三个Button:2
	 */
	private List<String> getData(int i) {
		List<String> list = new ArrayList<String>();
		FindCourseBean findCourseBean;
		FindCourseSecondBean findCourseSecondBean;
		switch (i) {
		case 0:
			for (int j = 0; j < courseSort.size(); j++) {
				findCourseBean = courseSort.get(j);
				list.add(findCourseBean.firstName);
			}
			break;
		case 1:
			findCourseBean = courseSort.get(curFirstStep);
			for (int j = 0; j < findCourseBean.secondName.size(); j++) {
				findCourseSecondBean = findCourseBean.secondName.get(j);
				list.add(findCourseSecondBean.getTitle());
			}
			break;
		case 2:
			findCourseBean = courseSort.get(curFirstStep);
			List<FindCourseSecondBean> courseThirds = findCourseBean.threeName.get(curSecondStep);
			for (int j = 0; j < courseThirds.size(); j++) {
				findCourseSecondBean = courseThirds.get(j);
				list.add(findCourseSecondBean.getTitle());
			}
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Any failure is only logged, leaving courseSort null.
	 */
	private void initData() {
		String str;
		try {
			InputStream open = res.getAssets().open("gxs.json");
			str = converts(open);
			courseSort = JsonUtil.getCourseSort(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the loading dialog, wires the buttons, fills the edit box from the "key" extra and
	 * sets up the organisation/price grid.
	 */
	private void initUI() {
		mDialog.show();
		mDialog.setLoadText("请稍候,正在努力加载信息...");
		TextView tview = (TextView) findViewById(R.id.all_title);
		tview.setText("课程搜索");
		
		all_type1 = (TextView) findViewById(R.id.all_type1);
		all_type2 = (TextView) findViewById(R.id.all_type2);
		all_type3 = (TextView) findViewById(R.id.all_type3);
		start1 = (TextView) findViewById(R.id.all_start1);
		start2 = (TextView) findViewById(R.id.all_start2);
		start3 = (TextView) findViewById(R.id.all_start3);
		findViewById(R.id.search_pop_btn1).setOnClickListener(this);
		findViewById(R.id.search_pop_btn2).setOnClickListener(this);
		findViewById(R.id.search_pop_btn3).setOnClickListener(this);

		// Both the return button and its label close the screen the same way, passing frontIntent
		// back.
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gobackWithResult(1, frontIntent);
			}
		});
		findViewById(R.id.all_returntextView1).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				gobackWithResult(1, frontIntent);
			}
		});
		
		mSearchEdt = (EditText) findViewById(R.id.search_et_search_com);
		mSearchEdt.setHint("请输入您想要学习的课程名称...");
		mSearchEdt.setText(frontIntent.getStringExtra("key"));

		mSearchBtn = (TextView) findViewById(R.id.menu_iv_search);

		listView = (PullToRefreshListView) findViewById(R.id.findall_list);

		// finding by organisation (sorted by the first-level categories) or by price
		GridView ways = (GridView) findViewById(R.id.find_course_gridView);
		// Position 0 sends SearchByJiGou a synthetic FindCourseBean with one entry per first-level
		// category, whose id is taken from firstArrIds by the same index. With categories A, B and
		// C it holds (30,A), (31,B) and (32,C), so firstArrIds must be at least as long as
		// courseSort.
		ways.setAdapter(new SearchPopAdapter(this, Arrays.asList(res.getStringArray(R.array.firstName))));
		ways.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 0) {
					FindCourseBean sort = new FindCourseBean();
					sort.secondName = new ArrayList<FindCourseSecondBean>();
					for (int i = 0; i < courseSort.size(); i++) {
						FindCourseSecondBean first = new FindCourseSecondBean();
						first.setId(firstArrIds[i]);
						first.setTitle(courseSort.get(i).firstName);
						sort.secondName.add(first);
					}
					startActivity(new Intent(SearchAllActivity.this, SearchByJiGou.class).putExtra("coursesort", sort));
				} else {
					startActivity(new Intent(SearchAllActivity.this, SearchByJiPrice.class));
				}
			}
		});

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_iv_search:
			if (!isSearch) {
				start = 0;
				page = 1;
				sfinfo.clear();
				listView.rmFooterView();
				searchAdapter.notifyDataSetChanged();
				if(getEdtText()==null||"".equals(getEdtText())){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdt.getWindowToken(), 0);
					UIHelper.ToastMessage(this, "搜索内容不能为空");
				}else{
					mDialog.show();
					mDialog.setLoadText("正在加载...");
					searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
				}
				
			}
			break;
		case R.id.search_pop_btn1:
			showWindow(v, getData(0), 0);
			start1.setText("▲");
			break;
		case R.id.search_pop_btn2:
			if (curFirstStep != -1)
				try {
					showWindow(v, getData(1), 1);
					start2.setText("▲");
				} catch (Exception e) {
				}
			break;

		case R.id.search_pop_btn3:
			if (curSecondStep != -1)
				try {
					showWindow(v, getData(2), 2);
					start3.setText("▲");
				} catch (Exception e) {
				}
			break;
		default:
			break;
		}
	}

	
	private int[] firstArrIds;
	private List<Integer[]> secondArrId;
	/**
	 * Category codes sent as ti, lined up by position with the labels from gxs.json. firstArrIds
	 * is indexed by first-level position, and secondArrId.get(f)[s] is the code for second-level
	 * position s under first level f. A mismatch with the asset sends the wrong code or throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void initCourseId() {
		firstArrIds = new int[] {30, 31, 32, 0 };
		secondArrId = new ArrayList<Integer[]>();
		Integer[] s1 = new Integer[] { 3001, 3002, 3003, 3099, 3101 };
		Integer[] s2 = new Integer[] { 3101, 3102, 3103, 3104, 3105, 3106, 3199 };
		Integer[] s3 = new Integer[] { 3201, 3202, 3203, 3204, 3299 };
		secondArrId.add(s1);
		secondArrId.add(s2);
		secondArrId.add(s3);
	}

	/**
	 * 获取定义方法showWindow需要的参数
	 *
	 * @param parent
	 *            当前按钮
	 * @param list
	 *            具体数据
	 * @param type
	 *            0:一级菜单 1：二级菜单 2：三级菜单
	 */
	private void showWindow(final View parent, final List<String> list, final int type) {
		list.add("全部类型");
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.findcourse_three_pop, null);
			threeGridView = (GridView) view.findViewById(R.id.find_course_three_gridView);
			// 创建一个popupWindow 参数1：contentView 参数2：宽度 参数3：高度
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		SearchPopAdapter searchPopAdapter = new SearchPopAdapter(this, list);
		threeGridView.setAdapter(searchPopAdapter);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);// 允许弹出窗口之外的触摸。
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 背景本色 这样才能响应点击事件
		popupWindow.showAsDropDown(parent);
		threeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// A level-1 choice resets both lower labels and the second-level step, since they
				// belonged to the old first level.
				if (type == 0) {
					curFirstStep = position;
					// the old second-level choice does not belong to the new first level
					curSecondStep = -1;
					// Labels longer than four characters show their first three characters plus
					// "..."; a six-character title becomes three characters and "...".
					if (list.get(position).length() > 4) {
						all_type1.setText(list.get(position).substring(0, 3) + "...");
					} else {
						all_type1.setText(list.get(position));
					}
					// 点击之后让2,3子类复原
					all_type2.setText("全部类型");
					all_type3.setText("全部类型");

					// 选择全部类型
					if (list.get(position).equals("全部类型")) {
						// At level 1, "全部类型" means no category filter, and ti "" is sent.
						ti = "";
						page = 1;
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					} else {
						// Every category choice restarts at page 1 with an empty list, then
						// searchNullShowToast shows the loading dialog or the empty-key toast.
						ti = firstArrIds[position] + "";
						page = 1;
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					}
				}

				if (type == 1) {
					curSecondStep = position;
					if (list.get(position).length() > 4) {
						all_type2.setText(list.get(position).substring(0, 3) + "...");
					} else {
						all_type2.setText(list.get(position));
					}
					all_type3.setText("全部类型");
					if (list.get(position).equals("全部类型")) {
						ti = "";
						page = 1;
						// At level 2, "全部类型" broadens the search to the parent first-level code.
						ti = firstArrIds[curFirstStep] + "";
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					} else {
						// For example, first-level position 1 and second-level position 2 give ti
						// "3103".
						ti = secondArrId.get(curFirstStep)[position] + "";
						page = 1;
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					}
				}

				if (type == 2) {

					if (list.get(position).length() > 4) {
						all_type3.setText(list.get(position).substring(0, 3) + "...");
					} else {
						all_type3.setText(list.get(position));
					}
					if (list.get(position).equals("全部类型")) {
						ti = "";
						page = 1;
						// At level 3, "全部类型" broadens the search to the parent second-level code.
						ti = secondArrId.get(curFirstStep)[curSecondStep] + "";
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					} else {
						page = 1;
						// Third-level codes come from the asset's own ids rather than from the
						// fixed arrays.
						ti = courseSort.get(curFirstStep).threeName.get(curSecondStep).get(position).getId() + "";
						sfinfo.clear();
						searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
						searchNullShowToast();
					}
				}
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Returning false leaves the touch unconsumed after dismissing.
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets every arrow, whichever level's popup was open.
				start1.setText("▼");
				start2.setText("▼");
				start3.setText("▼");
			}
		});
	}

	/**
	 * A value of -1 means nothing has been chosen at that level; the level-2 and level-3 buttons
	 * stay inert until it is set.
	 */
	int curFirstStep = -1;
	int curSecondStep = -1;

	private void bindUI() {
		mSearchBtn.setOnClickListener(this);
	}

	private String getEdtText() {
		return mSearchEdt.getText().toString();
	}
	/**
	 * Category code sent with every request, where "" means no filter. It is kept across load-more
	 * so later pages use the same filter.
	 */
	private String ti = "";

	/**
	 * The request runs on the thread pool and asks for the rows of the current page. An empty key
	 * only shows a toast and sends nothing.
	 */
	private void searchCourse(final String searchKey, final String ti, final int type) {
		// The worker reads the start and limit fields when the task runs, not when it is queued.
		start = (page - 1) * limit;
		if(searchKey!=null&&!"".equals(searchKey)){
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					fetchCourses(searchKey, ti, type, start, limit);
				}
			});
		}else{
			UIHelper.ToastMessage(this, "搜索内容不能为空");
		}
	}

	/**
	 * Runs on a worker thread and builds a GET request from the URL-encoded key, ti, start and
	 * limit. Page 2 asks for 20 rows from offset 20. An empty page or a JSONException sends -3.
	 * Any other exception sends the caller's type with no obj, so the handler only ends the
	 * loading state. A non-empty page is sent under the caller's type with the rows in obj.
	 */
	public void fetchCourses(String key, String ti, final int type, int start, int limit) {
		isSearch = true;
		String uri = URLs.BASE_URL + "/course.do?action=getCoursePaginateResult";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tag", URLEncoder.encode(key));
		params.put("ti", ti);
		params.put("organizationId", "907");
		params.put("start", start);
		params.put("limit", limit);
		String urlGet = URLs._MakeURL(uri, params);
		Log.i(TAG, urlGet);
		AppContext ac = (AppContext) getApplication();
		try {
			String result = ApiClient.http_get(ac, urlGet);
			List<KnowledgeBaseInfo> infoSearch = JsonUtil.parserSearchAll(result);
			Message msg = new Message();
			if (infoSearch.size() == 0) {
				msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
			} else {
				msg.obj = infoSearch;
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
				Message msg = new Message();
				msg.what = type;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
		isSearch = false;
	}

	/**
	 * Works on a new thread. When logged in and online it asks the server; a "notLogin" reply
	 * falls back to a local save. A non-empty reply of any other kind becomes 102 with the
	 * server's message. Offline sends -2. When not logged in, a full local store sends
	 * COLLECTION_FULL, and otherwise the course is saved locally: 102 if newly saved, 103 if
	 * already there. Every exception ends as 103 with the text "收藏失败".
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		mDialog.show();
		mDialog.setLoadText("正在收藏...");
		new Thread() {
			public void run() {
				Message msg;
				// 如果已经登录
				if (appContext.isLogin()) {
					if (appContext.isNetworkConnected()) {
						String urlstring = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id="
								+ knowledgeBaseInfo.id;
						try {
							String json = appContext.addcourseFavorite(urlstring);
							String message = new JSONObject(json).getString("message");

							if (message.equalsIgnoreCase("notLogin")) {
								m_collect = new Collect();
								try {
									msg = new Message();
									boolean saveLocalCollection = appContext.saveLocalCollection(knowledgeBaseInfo);
									if (saveLocalCollection) {
										msg.what = 102;
										m_collect.setMessage("收藏成功");

									} else {
										msg.what = 103;
										m_collect.setMessage("您已经收藏了!");

									}
									mHandler.sendMessage(msg);
								} catch (AppException e) {
									e.printStackTrace();
									msg = new Message();
									msg.what = 103;
									m_collect.setMessage("收藏失败");
									mHandler.sendMessage(msg);

								}
							} else if (message.equalsIgnoreCase("courseId is not number")) {
								msg = new Message();
								msg.what = 103;
								m_collect = new Collect();
								// The server text is overwritten by the fixed text on the next
								// line.
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("课件不存在");
								mHandler.sendMessage(msg);
							} else if (json != null && !"".equals(json)) {

								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setSuccess(new JSONObject(json).getBoolean("success"));
								msg = new Message();
								msg.what = 102;
								mHandler.sendMessage(msg);
							} else {
								msg = new Message();
								m_collect.setMessage("收藏失败");
								msg.what = 103;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg = new Message();
							m_collect = new Collect();
							m_collect.setMessage("收藏失败");
							msg.what = 103;
							mHandler.sendMessage(msg);

						}
					} else {
						msg = new Message();
						msg.what = -2;
						mHandler.sendMessage(msg);
					}
					// 如果还没登录
				} else {
					// When not logged in and local storage is full, the result goes out as
					// COLLECTION_FULL with the toast text in obj.
					if (appContext.getLocalCollectioSizeIsFull()) {
						msg = new Message();
						msg.what = COLLECTION_FULL;
						try {
							boolean saveLocalCollection = appContext.isNotInLocalCollection(knowledgeBaseInfo);
							if (saveLocalCollection) {
								msg.obj = getResources().getString(R.string.collection_size_full);
							} else {
								msg.obj = "您已经收藏了!";
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.obj = "收藏失败";
						}
						mHandler.sendMessage(msg);
					} else {
						m_collect = new Collect();
						try {
							msg = new Message();
							boolean saveLocalCollection = appContext.saveLocalCollection(knowledgeBaseInfo);
							if (saveLocalCollection) {
								msg.what = 102;
								m_collect.setMessage("收藏成功");

							} else {
								msg.what = 103;
								m_collect.setMessage("您已经收藏了!");

							}
							mHandler.sendMessage(msg);
						} catch (AppException e) {
							e.printStackTrace();
							msg = new Message();
							msg.what = 103;
							m_collect.setMessage("收藏失败");
							mHandler.sendMessage(msg);
						}

					}
				}
			}
		}.start();
	}

	/**
	 * Every message first closes the loading dialog. A non-null obj is a page of results (except
	 * for COLLECTION_FULL, where it is the toast text); it is appended to sfinfo, and then courses
	 * of type "thw" are removed before any case runs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.dismiss();
			if (msg.obj != null && msg.what != COLLECTION_FULL) {
				// The cast requires every message with an obj, other than COLLECTION_FULL, to
				// carry a list of KnowledgeBaseInfo. The favourite and network messages carry no
				// obj.
				sfinfo.addAll((Collection<? extends KnowledgeBaseInfo>) msg.obj);
				filter(sfinfo);
			}
			switch (msg.what) {
			case WHAT_DID_MORE:
				listView.onLoadMoreComplete(false);
				searchAdapter.notifyDataSetChanged();
				break;
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					SearchAllAdapter searchAdapter = new SearchAllAdapter(SearchAllActivity.this,listView, sfinfo, mHandler);
					searchAdapter.notifyDataSetChanged();
					listView.setAdapter(searchAdapter);
				}
				break;
			// Toasts no results when nothing at all is loaded, and "no more" when earlier pages
			// exist; the footer is removed either way.
			case -3:
				listView.onLoadMoreComplete(false);
				if(sfinfo.size() == 0){
					UIHelper.ToastMessage(SearchAllActivity.this, R.string.search_result_null);
				}else{
					UIHelper.ToastMessage(SearchAllActivity.this, R.string.load_more_isnull);
				}
				listView.rmFooterView();
				break;
			case -2:
				UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
				break;
			case NETWORK_ERROR:// 加载更多异常
				listView.onLoadMoreComplete(false);
				UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
				break;
			// The footer depends on how many rows remain after filtering: none marks loading
			// complete and toasts according to the network state, fewer than 10 removes the
			// footer, and otherwise the footer is added. For example, 15 rows get a footer.
			case INIT_DATA_TYPE:
				listView.onLoadMoreComplete(false);
				if(sfinfo.size()==0){
					listView.onLoadMoreComplete(true);
					if (appContext.isNetworkConnected()) {
						UIHelper.ToastMessage(SearchAllActivity.this, "没有搜索到任何内容！");
					}else{
						UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
					}
				}else if(sfinfo.size()<10){
				    listView.rmFooterView();
				}else {
					listView.addFooterView();
				}
				
				searchAdapter.notifyDataSetChanged();
				listView.setAdapter(searchAdapter);
				break;
			case 102:
				String message = m_collect.getMessage();
				// The server's "success" text is replaced by local wording; any other message is
				// shown as it is.
				if ("success".equals(message)) {
					UIHelper.ToastMessage(SearchAllActivity.this, "收藏成功");
				} else {
					UIHelper.ToastMessage(SearchAllActivity.this, message);
				}
				break;
			case 103:
				UIHelper.ToastMessage(SearchAllActivity.this, m_collect.getMessage());
				break;
			case COLLECTION_FULL:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(SearchAllActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
			// Runs for every message, so the list is refreshed and any pull-to-refresh animation
			// is ended whatever the case.
			searchAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};

	/**
	 * Called after a category choice. With an empty key it toasts and clears the footer on the
	 * now-empty list; otherwise it shows the loading dialog that the next handler message closes.
	 */
	private void searchNullShowToast() {
		if(mSearchEdt == null || "".equals(mSearchEdt.getText().toString())){
			UIHelper.ToastMessage(SearchAllActivity.this, "搜索内容不能为空");
			listView.rmFooterView();
			searchAdapter.notifyDataSetChanged();
		}else{
			mDialog.show();
			mDialog.setLoadText("正在加载...");
		}
	}

	@Override
	protected void onResume() {
		mDialog.dismiss();
		super.onResume();
	}
	
	/**
	 * Removes "thw" courses in place through the iterator, so removal does not break the loop. It
	 * scans the whole list each time, earlier pages included.
	 */
	private void filter(List<KnowledgeBaseInfo> lists) {
		Iterator<KnowledgeBaseInfo> iterator = lists.iterator();
		while (iterator.hasNext()) {
			KnowledgeBaseInfo next = iterator.next();
			if ("thw".equals((next.courseType))) {
				iterator.remove();
			}
		}
	}
}
