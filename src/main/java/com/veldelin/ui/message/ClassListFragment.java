/*
 * Shows the classes stored in the local database as a list and keeps it in step with broadcasts.
 * onCreateView shares mList with the adapter, registers the receiver and starts loadClass. That
 * method reads the database on a new thread and hands the result to a handler, which replaces the
 * list's contents on the main thread. The receiver empties the list on the login-service and
 * ErrorLogin actions. It puts newly created or joined classes at the top unless that id is already
 * listed, and reloads from the database otherwise. Tapping a row opens ChatActivity for that class
 * with chatType 0.
 */
package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.message.db.BaseEntity;
import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import www.ysedu.com.R;

public class ClassListFragment extends Fragment implements Constants {
	/**
	 * Backing list shared with mAdapter. Rows are cast to ClassCreate on click and in contains, so
	 * every entry must be a ClassCreate.
	 */
	private List<BaseEntity> mList;
	private ListView mLV;
	private AppContext mAppContext;
	private DatabaseUtil mDatabaseUtil;
	private ContactsHistoryAdapter mAdapter;
	private ClassChanageReceiver classChanageReceiver;
	private View not_join_class_note;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppContext = (AppContext) getActivity().getApplication();
		mDatabaseUtil = DatabaseUtil.getInstance(getActivity());
		View view = inflater.inflate(R.layout.classlist_layout, null);
		mLV = (ListView) view.findViewById(R.id.listview_classlist);
		not_join_class_note = view.findViewById(R.id.not_join_class_note);
		mList = new ArrayList<BaseEntity>();

		mAdapter = new ContactsHistoryAdapter(getActivity(), mList,
				not_join_class_note);
		mLV.setAdapter(mAdapter);
		// 注册同班级和聊天相关的广播
		classChanageReceiver = new ClassChanageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only changes delivery order for ordered broadcasts; plain sendBroadcast calls
		// reach all receivers regardless.
		filter.setPriority(500);
		filter.addAction("ACTION_CLASS_CREATE_SUCCESS");
		filter.addAction("ACTION_CLASS_JOIN_SUCCESS");
		filter.addAction("ACTION_IGNORE_MESSAGE");
		filter.addAction("ErrorLogin");
		filter.addAction("com.veldelin.loginExaminService.receiver");
		// 只收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The RECEIVER_NOT_EXPORTED flag exists only from API 33, hence the version split;
			// older versions register without it.
			getActivity().registerReceiver(classChanageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(classChanageReceiver, filter);
		}

		loadClass();
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("dstId",
						((ClassCreate) mList.get(arg2)).getClassId());
				intent.putExtra("className",
						((ClassCreate) mList.get(arg2)).getClassName());
				intent.putExtra("chatType", 0);//0代表班级
				startActivity(intent);
			}
		});
		return view;
	}

	// 在活动关闭时释放广播
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView and uses the same activity, so it must run
		// while getActivity() is still attached.
		getActivity().unregisterReceiver(classChanageReceiver);

	}

	// 加载班级列表
	private void loadClass() {
		// 创建一个Handler向主线程传具体信息
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Clearing before adding replaces the whole contents rather than merging with
					// rows inserted by earlier broadcasts.
					mList.clear();
					@SuppressWarnings("unchecked")
					List<ClassCreate> list = (List<ClassCreate>) msg.obj;
					mList.addAll(list);
					mAdapter.update();
					break;
				default:
					break;
				}
			}
		};

		// 创建一个线程到数据库取创建班级
		new Thread() {
			public void run() {
				// The database read stays off the main thread; only the finished list crosses over
				// in msg.obj.
				List<ClassCreate> list = mDatabaseUtil.getAllCreteClasss();
				System.out.println(list.size());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 同班级广播接收器
	class ClassChanageReceiver extends BroadcastReceiver {

		/**
		 * Matches by class id only, with a linear scan. With ids 3 and 7 listed, an incoming class
		 * 7 returns true and is not inserted again.
		 */
		public boolean contains(ClassCreate classCreate) {
			boolean result = false;
			for (int i = 0; i < mList.size(); i++) {
				if (((ClassCreate) mList.get(i)).getClassId() == classCreate.getClassId()) {
					return result = true;
				}
			}
			return result;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.veldelin.loginExaminService.receiver")){
				System.out.println("班级类表更新");
				mList.clear();
				mAdapter.update();
			} else if  (action.equals("ErrorLogin")) { 
				Log.d("ErrorLogin", "网络错误，登录失败，清除班级及个人聊天列表数据");
				mList.clear();
				mAdapter.update();
			} else if (action.equals("")) {
				loadClass();
			} else {
				if ("ACTION_CLASS_CREATE_SUCCESS".equals(action)) {
					ClassCreate classCreate = (ClassCreate) intent
							.getSerializableExtra("ACTION_CLASS_CREATE_SUCCESS");
					if (!contains(classCreate)) {
						// Index 0 puts the new class first. The adapter is refreshed even when the
						// class was already listed.
						mList.add(0, classCreate);
					}
					mAdapter.update();

				} else if ("ACTION_CLASS_JOIN_SUCCESS".equals(action)) {
					ClassCreate classCreate = (ClassCreate) intent
							.getSerializableExtra("ACTION_CLASS_JOIN_SUCCESS");
					if (!contains(classCreate)) {
						mList.add(0, classCreate);
					}
					mAdapter.update();
				} else if ("ACTION_IGNORE_MESSAGE".equals(action)) {
					// A pin or mute change can reorder or alter rows, so the whole list is read
					// again from the database.
					loadClass();
					System.out.println("------------------置顶-----------------");
				} else {
					loadClass();
				}
			}
		}
	}

}
