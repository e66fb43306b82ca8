/*
 * Shows the user's custom course packages in a list and opens DingzhiDetailActivity for a tapped
 * row. onCreate clears the shared static list, binds the adapter, shows a wait toast and fetches
 * the packages on a pool thread. The result comes back through mHandler, which dismisses the toast
 * and then either refills the list or shows a network error.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.Dingzhi_courseAdapter;
import com.veldelin.ui.domain.Dingzhi_CourseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.util.ArrayList;
import java.util.List;

import www.ysedu.com.R;

/**
 * List of the user's custom course packages (定制课程); a row opens the package.
 */
public class DingzhiActivity extends AbsSubActivity implements AdapterView.OnItemClickListener {

	/** Read once by Dingzhi_courseAdapter; only cleared and refilled, never reassigned. */
	public static List<Dingzhi_CourseInfo> dingzhiList = new ArrayList<Dingzhi_CourseInfo>();

	private AppContext appContext;
	private Intent fromIntent;
	private Dingzhi_courseAdapter adapter;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			// what 1 marks a parsed list from the worker; 2 or any other value is treated as a
			// failure.
			if (msg.what == 1) {
				dingzhiList.clear();
				dingzhiList.addAll((List<Dingzhi_CourseInfo>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				UIHelper.ToastMessage(DingzhiActivity.this, "网络异常，请检查网络");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzhikecheng);
		appContext = (AppContext) getApplication();
		fromIntent = getIntent();
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When standalone, this returns result code 1 with the launching intent.
				gobackWithResult(1, fromIntent);
			}
		};
		findViewById(R.id.all_return).setOnClickListener(back);
		findViewById(R.id.all_returntextView1).setOnClickListener(back);
		ListView listView = (ListView) findViewById(R.id.dingzhilist);
		// The list is static, so it is emptied before the adapter is built; this keeps rows left
		// from an earlier visit from showing while the new load runs.
		dingzhiList.clear();
		adapter = new Dingzhi_courseAdapter(this, listView, mHandler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		DialogHelper.showWaitToast(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = JsonUtil.Dingzhi_courseinfo(appContext.getcustom_courseinfo(URLs.MObileURL
							+ "studyCenter.do?action=showCustomCourseGroupList"));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				}
				// The message is sent on both paths, so the wait toast is always dismissed.
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dingzhi_CourseInfo info = dingzhiList.get(position);
		Intent intent = new Intent(this, DingzhiDetailActivity.class);
		// The ids are passed as strings because DingzhiDetailActivity reads them with
		// getStringExtra and concatenates them into its request URLs.
		intent.putExtra("course_id", info.course_id + "");
		intent.putExtra("orgId", info.orgId + "");
		intent.putExtra("itemType", info.itemType);
		intent.putExtra("itemId", info.itemId + "");
		startActivity(intent);
	}
}
