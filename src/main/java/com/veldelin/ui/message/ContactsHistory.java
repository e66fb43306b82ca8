/*
 * Fragment that lists recent conversations, both classes and individual contacts, read from the
 * local database. mList is handed to ContactsHistoryAdapter as the same object, so changes made by
 * this fragment or by the adapter appear in the list once the adapter updates. Loading runs on a
 * background thread, and a Handler posts the result back so mList is replaced on the main thread.
 * A broadcast receiver, registered in onCreateView and unregistered in onDestroy, clears the list,
 * merges one entry into it or reloads it, depending on the action.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.message.db.BaseEntity;
import com.veldelin.ui.message.db.ContactsEntity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import www.ysedu.com.R;

public class ContactsHistory extends Fragment implements Constants,
		AdapterView.OnItemClickListener {
	private ListView mLV;
	private ContactsHistoryAdapter mAdapter;
	/**
	 * Shared with the adapter; calling clear or addAll here changes the adapter's data directly.
	 */
	List<BaseEntity> mList = new ArrayList<BaseEntity>();
	private DatabaseUtil mDatabaseUtil;
	private ContactsNotify contactsNotify;
	private AppContext mAppContext;

	private View not_contacts_note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabaseUtil = DatabaseUtil.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppContext = (AppContext) getActivity().getApplication();
		View TabThree = inflater.inflate(R.layout.contactshistory_layout,
				container, false);
		mLV = (ListView) TabThree.findViewById(R.id.listview_contactsHistory);
		not_contacts_note = TabThree
				.findViewById(R.id.not_contacts_note);
		mAdapter = new ContactsHistoryAdapter(getActivity(), mList,
				not_contacts_note);
		mLV.setAdapter(mAdapter);

		mLV.setOnItemClickListener(this);
		loadContactsList();

		contactsNotify = new ContactsNotify();
		IntentFilter filter = new IntentFilter("ACTION_CONTACTS_ADD");
		filter.addAction("ACTION_IGNORE_MESSAGE");
		filter.addAction("ErrorLogin");
		filter.addAction("com.veldelin.loginExaminService.receiver");
		// 只收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(contactsNotify, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(contactsNotify, filter);
		}

		return TabThree;
	}

	class ContactsNotify extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The loginExaminService action and ErrorLogin both empty the list; update then shows
			// the no-contacts note.
			if (action.equals("com.veldelin.loginExaminService.receiver")) {
                System.out.println("最近联系人更新");
				mList.clear();
				mAdapter.update();
			} else if (action.equals("ErrorLogin")) {
				mList.clear();
				mAdapter.update();
			} else if ("ACTION_CONTACTS_ADD".equals(action)) {
				// The new entry arrives as a serialized ContactsEntity extra; the adapter replaces
				// any earlier entry for the same class or contact and re-sorts the list.
				ContactsEntity contactsEntity = (ContactsEntity) intent
						.getSerializableExtra("contactsEntity");

				mAdapter.update(contactsEntity);
			} else if ("ACTION_IGNORE_MESSAGE".equals(action)) {
				// Ignoring a message re-reads every contact from the database rather than editing
				// a single entry.
				loadContactsList();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(contactsNotify);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);

		// position indexes mList directly because this ListView has no header row; each entry is
		// cast to ContactsEntity.
		ContactsEntity contactsEntity = (ContactsEntity) mList.get(position);
		// A getIsClass() value of 0 marks a class conversation, so dstId comes from classId and
		// chatType is 0; otherwise dstId is the contactId and chatType is 1, with -1 passed as
		// StringUtils.toInt's default in both cases.
		if (contactsEntity.getIsClass() == 0) {
			intent.putExtra("dstId",
					StringUtils.toInt(contactsEntity.getClassId(), -1));
			intent.putExtra("chatType", 0);
		} else {
			intent.putExtra("dstId",
					StringUtils.toInt(contactsEntity.getContactId(), -1));
			intent.putExtra("chatType", 1);
		}
		intent.putExtra("className", contactsEntity.getContactName());
		startActivity(intent);
	}

	private void loadContactsList() {
		// The Handler is created on the calling main thread, so handleMessage runs there and may
		// touch mList and the adapter safely from the UI side.
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					List<ContactsEntity> list = (List<ContactsEntity>) msg.obj;
					mList.clear();
					mList.addAll(list);
					mAdapter.update();
				}
			}
		};

		// 在后台线程读取数据库，结果交给主线程刷新列表
		new Thread() {
			@Override
			public void run() {
				// getAllContact runs off the main thread; only the list delivered to handleMessage
				// reaches the view.
				List<ContactsEntity> list = mDatabaseUtil.getAllContact();
				System.out.println(list.size());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}

		}.start();
	}
}
