/*
 * Shows the courses of one custom package in three tabs (all, learnt, not learnt) and lets the
 * user filter them by category through a popup. The package ids come from the launching intent and
 * go into every request. showTab and loadCategories fetch on pool threads and post their results
 * to mHandler, which fills the tab's static list or the category list and refreshes the matching
 * adapter. classifyId and categoryId are the shared state: they decide what showTab asks for and
 * which replies are kept.
 */
package com.veldelin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.DingzhifenleiAdapter;
import com.veldelin.ui.activity.adapter.Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.activity.adapter.No_Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.activity.adapter.Yes_Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.domain.Dingzhifenlei;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import www.ysedu.com.R;

/**
 * One custom course package: its courses by tab (all, learnt, not learnt) and its category filter.
 */
public class DingzhiDetailActivity extends AbsSubActivity implements View.OnClickListener {

	/**
	 * These lists are read once by the adapters and JsonUtil.getfenlei, so they are only cleared
	 * and refilled, never reassigned.
	 */
	public static List<Dingzhifenlei> dingzhifenleilist = new ArrayList<Dingzhifenlei>();
	public static List<Custom_courseDetailInfo> all_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> yes_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> no_courseDetailList = new ArrayList<Custom_courseDetailInfo>();

	private AppContext appContext;
	private Intent fromIntent;
	private ListView listView;
	private View line;
	private BaseAdapter[] adapters;
	/** 1 全部, 2 已学, 3 未学: the tab shown, sent as classifyId. */
	private int classifyId = 1;
	/** The category the courses are filtered by; 0 is all. */
	private int categoryId = 0;
	private String ccgId, orgId, itemType, itemId;
	private PopupWindow popupWindow;
	private DingzhifenleiAdapter fenleiAdapter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A course reply is kept only if its tab is still shown. If tab 1 is loading and the
			// user taps tab 2, the tab 1 reply arrives with what 1 while classifyId is 2, so it is
			// dropped.
			if (msg.what == classifyId) {
				List<Custom_courseDetailInfo> list = tabList(msg.what);
				list.clear();
				list.addAll((List<Custom_courseDetailInfo>) msg.obj);
				// adapters is ordered like the tabs, so tab n uses index n-1.
				adapters[msg.what - 1].notifyDataSetChanged();
			} else if (msg.what == 4) {
				try {
					// fills dingzhifenleilist, which the popup shows
					new JsonUtil().getfenlei((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fenleiAdapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(DingzhiDetailActivity.this, "网络异常，请检查网络");
			}
		}
	};

	/** "fenleiBrocast" from DingzhifenleiAdapter: shows the subcategories of the tapped category. */
	private BroadcastReceiver fenleiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCategories(intent.getIntExtra("categoryId", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzhikechengdetail);
		appContext = (AppContext) getApplication();
		fromIntent = getIntent();
		// The package ids arrive as strings from DingzhiActivity and are later concatenated into
		// each request URL.
		ccgId = fromIntent.getStringExtra("course_id");
		orgId = fromIntent.getStringExtra("orgId");
		itemType = fromIntent.getStringExtra("itemType");
		itemId = fromIntent.getStringExtra("itemId");
		line = findViewById(R.id.cdetail_course_detail_bottom_line_iv);
		listView = (ListView) findViewById(R.id.custom_course_detail_list);
		// The static lists may still hold the rows of a package shown earlier, so they are emptied
		// before any adapter reads them.
		all_courseDetailList.clear();
		yes_courseDetailList.clear();
		no_courseDetailList.clear();
		// There is one adapter per tab, indexed by classifyId - 1; showTab swaps them on the
		// single ListView.
		adapters = new BaseAdapter[] { new Dinzhi_CourseDetailAdapter(this, listView, mHandler),
				new Yes_Dinzhi_CourseDetailAdapter(this, listView, mHandler),
				new No_Dinzhi_CourseDetailAdapter(this, listView, mHandler) };
		findViewById(R.id.dingzhi_all_return).setOnClickListener(this);
		findViewById(R.id.shaixuan).setOnClickListener(this);
		findViewById(R.id.cdetail_btn_all).setOnClickListener(this);
		findViewById(R.id.cdetail_btn_free).setOnClickListener(this);
		findViewById(R.id.cdetail_btn_rec).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DingzhiDetailActivity.this, CourseDetailActivity.class);
				// The row is read from the shown tab's list, which is the same list its adapter
				// displays.
				intent.putExtra("course_id", String.valueOf(tabList(classifyId).get(position).courseId));
				startActivity(intent);
			}
		});
		// The receiver is registered here and unregistered in onDestroy, so category drill-downs
		// are handled only while this screen exists.
		registerReceiver(fenleiReceiver, new IntentFilter("fenleiBrocast"));
		showTab(1);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(fenleiReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dingzhi_all_return:
			gobackWithResult(1, fromIntent);
			break;
		case R.id.cdetail_btn_all:
			showTab(1);
			break;
		case R.id.cdetail_btn_free:
			showTab(2);
			break;
		case R.id.cdetail_btn_rec:
			showTab(3);
			break;
		case R.id.shaixuan:
			showCategories(v);
			break;
		default:
			break;
		}
	}

	private List<Custom_courseDetailInfo> tabList(int classify) {
		// Any value other than 1 or 2 maps to the not-learnt list.
		return classify == 1 ? all_courseDetailList : classify == 2 ? yes_courseDetailList : no_courseDetailList;
	}

	/** Shows tab classify (1-3) under the line and loads its courses in the chosen category. */
	private void showTab(final int classify) {
		classifyId = classify;
		View button = findViewById(classify == 1 ? R.id.cdetail_btn_all : classify == 2 ? R.id.cdetail_btn_free
				: R.id.cdetail_btn_rec);
		// The underline is a third of the screen wide, matching three tab buttons. On a 1080-pixel
		// screen it is 360 pixels wide and is moved to the chosen button's left edge.
		line.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / 3;
		line.setTranslationX(button.getLeft());
		listView.setAdapter(adapters[classify - 1]);
		// Both classify and the current categoryId go into the request, so a filter chosen in the
		// popup applies to whichever tab is reloaded.
		final String url = URLs.MObileURL + "studyCenter.do?action=showCustomCourseList&ccgId=" + ccgId + "&orgId="
				+ orgId + "&itemType=" + itemType + "&itemId=" + itemId + "&classifyId=" + classify + "&categoryId="
				+ categoryId;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = JsonUtil.Dingzhi_courseDetailInfo(appContext.getcustom_courseinfo(url), classify);
					// classify comes back as what, and mHandler compares it with classifyId.
					msg.what = classify;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/** Loads the subcategories of parent (0: the first level) for the popup's list. */
	private void loadCategories(final int parent) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getcustom_courseinfo(URLs.MObileURL
							+ "organization.do?action=getOrganizationAllCategoryInfo&start=1&limit=30&orgId=" + orgId
							+ (parent == 0 ? "" : "&categoryId=" + parent));
					msg.what = 4;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/** The 筛选 popup: a category filters the courses, its arrow opens its subcategories. */
	private void showCategories(View parent) {
		// The popup is built on the first tap only and then reused. fenleiAdapter is created here
		// before any category load starts, because mHandler refreshes it on every what 4 reply.
		if (popupWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.dingzhi_popwindow, null);
			ListView popList = (ListView) view.findViewById(R.id.dingzhipop_list);
			fenleiAdapter = new DingzhifenleiAdapter(this);
			popList.setAdapter(fenleiAdapter);
			popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
					// Choosing a category stores it and reloads the current tab with that filter.
					categoryId = dingzhifenleilist.get(position).categoryId;
					popupWindow.dismiss();
					showTab(classifyId);
				}
			});
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Each time the popup opens, it starts again from the first category level and drops any
		// subcategories shown last time.
		dingzhifenleilist.clear();
		fenleiAdapter.notifyDataSetChanged();
		loadCategories(0);
		popupWindow.showAsDropDown(parent);
	}
}
