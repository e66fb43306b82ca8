/*
 * Shows the members of one class, read from the local database by the classId extra, in a
 * pull-to-refresh list where tapping a member opens a one-to-one chat. onCreate calls init, which
 * registers a finish-on-broadcast receiver and wires the header and list listeners, and then calls
 * initData. initData also runs on every pull-to-refresh; it loads the members, removes duplicates,
 * moves the authorised member to the top and hands the list to the adapter. The item click handler
 * reads the list field that initData last set. onDestroy unregisters the receiver that init
 * registered.
 */
package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.entity.Constants;
import com.veldelin.ui.activity.adapter.ClassMemberAdapter;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.charon.pulltorefreshlistview.PullToRefreshListView;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import www.ysedu.com.R;

/**
 * 班级成员列表
 */
public class ClassMemberActivity extends MsgBaseActivity implements Constants {

	private PullToRefreshListView listView;
	private ClassMemberAdapter adapter;
	private int classId;
	private int isAuthority;
	private DatabaseUtil databaseUtil;
	private LinkedList<ClassMembers> list;
	private Button left;
	private TextView title;
	private Intent intent;
	private LogoutReceiver logoutReceiver;
	/**
	 * Member count from the launcher's count extra, 0 if absent; the title shows this number, not
	 * the size of the loaded list.
	 */
	private int count;
	private DissolveClassNotifyReceiver dissolveClassNotiReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initData();
	}

	private void init() {
		intent = getIntent();
		// Registers a LogoutReceiver, which onDestroy must unregister to avoid leaking it.
		registerDisNoti();
		databaseUtil = DatabaseUtil.getInstance(this);
		// 获取classId
		classId = intent.getIntExtra("classId", 0);
		count = intent.getIntExtra("count", 0);
		listView = (PullToRefreshListView) findViewById(R.id.classmember);
		left = (Button) findViewById(R.id.head_left);
		title = (TextView) findViewById(R.id.head_title);
		left.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.returnback));
		left.setText("返回");
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new ClassMemberAdapter(ClassMemberActivity.this);

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The reload runs synchronously on the UI thread, so onRefreshComplete is called
				// only after the adapter already holds the new list.
				initData();
				listView.onRefreshComplete();
			}
		});
		listView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 列表头部占用第一个位置
						ClassMembers classMembers = list.get(position - 1);

						// Opens a one-to-one chat (chatType 1) addressed by the member id, with
						// the member's name passed as className.
						Intent intent = new Intent(ClassMemberActivity.this,
								ChatActivity.class);
						intent.putExtra("dstId", classMembers
								.getMemberId());
						intent.putExtra("className", classMembers
								.getMemeberName());
						intent.putExtra("chatType", 1);

						startActivity(intent);
					}
				});
	}

	private void initData() {
		LinkedList<ClassMembers> list1 = databaseUtil.getAllMemberByClassId(classId);
		for (int i = 0; i < list1.size(); i++) {
			System.out.println("/////////" + list1.get(i).getMemeberName());
		}
		// removeDuplicate empties list1 and refills it, so after this line list and list1 are the
		// same object.
		list = removeDuplicate(list1);
		// Keeps the index of the last member whose authority is 1; if no member matches,
		// isAuthority keeps its earlier value, which is 0 on the first load.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAuthority() == 1) {
				isAuthority = i;
			}
		}
		// 将有权限的成员移到列表首位
		try {
			// Example: for members [A, B, C] with only C authorised, isAuthority is 2 and the
			// order becomes [C, B, A]; the other members are not sorted.
			Collections.swap(list, 0, isAuthority);
		} catch (Exception e) {
			// Collections.swap throws IndexOutOfBoundsException when the list is empty or
			// isAuthority is past its end; the list is then replaced by an empty one and the toast
			// tells the user to pull down to refresh.
			list = new LinkedList<ClassMembers>();
			Toast.makeText(getApplicationContext(), "正在努力加载数据中，下拉可刷新列表", Toast.LENGTH_SHORT).show();
		
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// A count extra of 30 gives the title 班级成员(30).
		title.setText(getHeaderTitle() + "(" + count + ")");
	}

	/**
	 * 页面布局
	 */
	@Override
	public int getLayoutRes() {
		return R.layout.activity_classmember;
	}

	@Override
	public String getHeaderTitle() {
		return "班级成员";
	}

	// 创建广播接收者
  private class DissolveClassNotifyReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("com.veldelin.loginExaminService.receiver")) {
              System.out.println("班级成员页面关闭");
              finish();
          }

      }
  }
    private void registerDisNoti() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.veldelin.loginExaminService.receiver");
        //注册广播
        logoutReceiver = new LogoutReceiver();
        registerReceiver(logoutReceiver, filter2);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (dissolveClassNotiReceiver != null) {
            unregisterReceiver(dissolveClassNotiReceiver);
        }
        unregisterReceiver(logoutReceiver);
	}
	
	/**
	 * Removes duplicates in place using ClassMembers' equals and hashCode, keeping the first
	 * occurrence of each member and the original order; the argument itself is cleared, refilled
	 * and returned.
	 */
	public static LinkedList<ClassMembers> removeDuplicate(
			LinkedList<ClassMembers> list) {
		LinkedHashSet<ClassMembers> h = new LinkedHashSet<ClassMembers>(list);
		list.clear();
		list.addAll(h);
		System.out.println(list.toString());
		return list;
	}

    /**
     * Finishes the activity when the loginExaminService action arrives; it ignores any other
     * action.
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("创建班级和加入班级dsadsadsadsdsd");
            if (action.equals("com.veldelin.loginExaminService.receiver")) {
                System.out.println("创建班级和加入班级");
                finish();
            }
        }
    }
}
