/*
 * Shows the settings screen for one class, keyed by the "classId" extra of the launching intent.
 * It fills the member count, the class name and two checkboxes from the local database. It labels
 * the exit button as dissolve or quit depending on the member's authority flag. Checkbox changes
 * write flags and times to the database and then broadcast so other screens can refresh. The
 * member-list button checks the network on a pool thread, then mHandler asks IMApi for members and
 * polls the database once a second. Quit and dissolve go through a confirmation dialog and IMApi,
 * and the screen closes only when the matching receiver gets a success broadcast for this class
 * id.
 */
package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Constants;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.service.IMApi;
import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.IntentUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.widget.ASCDialog;

import java.util.Timer;
import java.util.TimerTask;

import www.ysedu.com.R;

public class ClassInfoActivity extends MsgBaseActivity implements Constants {
	private TextView tv_classId;
	private AppContext appContext;
	private CurrentUser currentUserLocal;
	private Intent intent;
	/**
	 * Read once from the intent, with 0 when the extra is missing; every database write, IMApi
	 * call and receiver filter below uses it.
	 */
	private int classId;
	private DatabaseUtil databaseUtil;
	private CheckBox zhiding, pingbi, tuijian;
	private ClassCreate clasInfo;
	private Button tuichu, left;
	private static ASCDialog exitClassDialog;
	private TextView membercount;
	private QuitClassReceiver quitClassReceiver;
	private DissolveClassReceiver dissolveClassReceiver;
	/**
	 * Tick counter for the member polling timer: written on the Timer thread and reset to 0 on the
	 * main thread before each new poll.
	 */
	private int i = 0;
	private LogoutReceiver logoutReceiver;
	/**
	 * The three receivers registered here are the ones unregistered in onDestroy; unregistering a
	 * receiver that was never registered throws IllegalArgumentException, so the two places must
	 * stay paired.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter= new IntentFilter();
		filter.addAction("com.veldelin.loginExaminService.receiver");
		logoutReceiver = new LogoutReceiver();
		registerReceiver(logoutReceiver, filter);
		registerQuitReciver();
		init();
	}

	private void init() {
		appContext = (AppContext) this.getApplication();
		intent = getIntent();
		currentUserLocal = appContext.getCurrentUserLocal();
		databaseUtil = DatabaseUtil.getInstance(this);
		classId = intent.getIntExtra("classId", 0);
		// Both reads need the class row to exist, because clasInfo is dereferenced without a check
		// at the ignore flag and at the class name.
		int numbers = databaseUtil.queryClassMemberCount(classId);
		clasInfo = databaseUtil.getClassInfoByclassId(classId);
		tuichu = (Button) findViewById(R.id.tuichu);
		tv_classId = (TextView) findViewById(R.id.classnumber);
		membercount = (TextView) findViewById(R.id.membercount);
		tv_classId.setText("班级号:" + classId);
		// The denominator is the fixed text 1000, so 37 members shows as "(37/1000)".
		membercount.setText("(" + numbers + "/1000)");
		left = (Button) findViewById(R.id.head_left);
		left.setBackgroundDrawable(getResources().getDrawable(R.drawable.returnback));
		zhiding = (CheckBox) findViewById(R.id.cb_zhiding);
		pingbi = (CheckBox) findViewById(R.id.cb_pingbi);
		boolean isChatTop = databaseUtil.queryContactIsChatTop(classId, 0);
		// Initial states are set before the listeners are attached further down, so filling the
		// screen writes nothing to the database and sends no broadcast.
		if (isChatTop) {
			zhiding.setChecked(true);
		} else {
			zhiding.setChecked(false);
		}
		// Only the value 1 counts as set; any other stored value leaves the box unchecked.
		if (clasInfo.getIsForbided() == 1) {
			pingbi.setChecked(true);
		} else {
			pingbi.setChecked(false);
		}
		tuijian = (CheckBox) findViewById(R.id.cb_tuijian);
		// The label chosen here is the only record of the admin check: the exit button's click
		// handler branches on this exact text.
		if (isAdmin(classId, currentUserLocal.accountId)) {
			tuichu.setText("解散班级");
		} else {
			tuichu.setText("退出班级");
		}
		left.setText("返回");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView classname = (TextView) findViewById(R.id.classname);
		classname.setText(clasInfo.getClassName());
		zhiding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sent with no extras; ClassListFragment reacts to this action by reloading its
				// class list.
				Intent ignoreMessage = new Intent("ACTION_IGNORE_MESSAGE");
				if (isChecked) {
					// Checking stores flag 1 and stamps the class and contact rows with the
					// current time in milliseconds as a string. Unchecking stores flag 0 and
					// writes the string "1" in both places instead.
					databaseUtil.updateContactChattingTop(
							Integer.toString(classId), 1, 1);
					databaseUtil.updateClasssDateTime(System
							.currentTimeMillis() + "", classId);
					databaseUtil.updateContactDateTime(
							System.currentTimeMillis() + "",
							Integer.toString(classId), 1);
				} else {
					databaseUtil.updateContactChattingTop(
							Integer.toString(classId), 0, 1);
					databaseUtil.updateClasssDateTime(1 + "", classId);
					databaseUtil.updateContactDateTime(1 + "",
							Integer.toString(classId), 1);
				}
				// 发送广播，改变界面
				UIHelper.sendBroadcastUpdate(ClassInfoActivity.this);
				sendBroadcast(ignoreMessage);
			}
		});
		pingbi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Intent ignoreMessage = new Intent("ACTION_IGNORE_MESSAGE");
				// Only the checked case adds the CLASSID extra, so receivers can tell the two
				// directions apart by its presence.
				if (isChecked) {
					ignoreMessage.putExtra("CLASSID", classId);
					databaseUtil.updateClassIgnoreMsg(classId, 1);
					// Checking sets the ignore flags to 1 and writes "0" as both times; unchecking
					// clears the flags and restamps both rows with the current time.
					databaseUtil.updateContactIsIgonreMessage(classId, 1, 0);

					databaseUtil.updateClasssDateTime(0 + "", classId);
					databaseUtil.updateContactDateTime(0 + "",
							Integer.toString(classId), 1);
				} else {
					databaseUtil.updateClassIgnoreMsg(classId, 0);
					databaseUtil.updateClassIgnoreMsg(classId, 0);
					databaseUtil.updateContactIsIgonreMessage(classId, 0, 0);

					databaseUtil.updateClasssDateTime(
							System.currentTimeMillis() + "", classId);
					databaseUtil.updateContactDateTime(
							System.currentTimeMillis() + "",
							Integer.toString(classId), 1);
				}
				sendBroadcast(ignoreMessage);
			}
		});
		tuijian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});

		findViewById(R.id.chengyuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connectivity check runs on a pool thread, and the result reaches the main
				// thread only as message 100 (online) or 502 (offline) to mHandler.
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						if (CheckNet()) {
							mHandler.sendEmptyMessage(100);
						} else {
							mHandler.sendEmptyMessage(502);
						}
					}
				});
			}
		});
		findViewById(R.id.qingkong).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click builds a new dialog and overwrites the shared m_ASCDialog field, so
				// the dismiss calls in the button handlers close whichever dialog was built last.
				m_ASCDialog = new ASCDialog(ClassInfoActivity.this,
						R.style.dialog, R.layout.dialog_simple_content);
				final Button m_dialog_ok_btn_id = (Button) m_ASCDialog
						.findViewById(R.id.dialog_ok_btn_id);
				Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
						.findViewById(R.id.dialog_cancel_btn_id);

				TextView m_dialog_msg_id = (TextView) m_ASCDialog
						.findViewById(R.id.dialog_msg_id);

				m_dialog_ok_btn_id.setText("确定");
				m_dialog_cancel_btn_id.setText("取消");
				m_dialog_msg_id.setText("您确定要清空所有聊天记录？");
				m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Posting defers the clear until the current click has returned; the
						// handler's looper is the main thread, so the toast and dismiss run there.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// 清空本班级的历史消息
								databaseUtil.clearHistoryMsg(classId);
								sendBroadcast(new Intent(
										"ACTION_CAHT_MSG_CLEAR"));
								UIHelper.ToastMessage(ClassInfoActivity.this, "清空成功");
								m_ASCDialog.dismiss();
							}
						});
					}
				});
				m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
					@Override
					// 取消不退出
					public void onClick(View v) {
						m_ASCDialog.dismiss();
					}
				});
				m_ASCDialog.show("提示");
			};
		});

		findViewById(R.id.notice_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ClassInfoActivity.this,
						ClassNoticeActivity.class).putExtra("classId", classId));
			};
		});
		findViewById(R.id.tuijian).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ClassInfoActivity.this,
						RecommendActivity.class));
			};
		});
		tuichu.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Compares against the label set in init, so changing either string alone sends
				// every user down the quit path.
				if (tuichu.getText().toString().equals("解散班级")) {
					m_ASCDialog = new ASCDialog(ClassInfoActivity.this,
							R.style.dialog, R.layout.dialog_simple_content);
					final Button m_dialog_ok_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_ok_btn_id);
					Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_cancel_btn_id);

					TextView m_dialog_msg_id = (TextView) m_ASCDialog
							.findViewById(R.id.dialog_msg_id);

					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id.setText("您确定要解散班级？");
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no network the dialog stays open and only a toast is shown. On
							// success this just sends the request, and the screen stays until
							// DissolveClassReceiver reports the outcome.
							if (CheckNet()) {
								IMApi.dissolveClass(classId);
								m_ASCDialog.dismiss();
							} else {
								Toast.makeText(ClassInfoActivity.this,
										"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
							}
						}
					});
					m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						// 取消不退出
						public void onClick(View v) {
							m_ASCDialog.dismiss();
						}
					});
					m_ASCDialog.show("提示");
				} else {
					m_ASCDialog = new ASCDialog(ClassInfoActivity.this,
							R.style.dialog, R.layout.dialog_simple_content);
					final Button m_dialog_ok_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_ok_btn_id);
					Button m_dialog_cancel_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_cancel_btn_id);

					TextView m_dialog_msg_id = (TextView) m_ASCDialog
							.findViewById(R.id.dialog_msg_id);

					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id.setText("您确定要退出班级？");
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CheckNet()) {
								// As with dissolve, finishing the screen is left to
								// QuitClassReceiver once the server's answer is broadcast.
								IMApi.quitClass(classId);
								m_ASCDialog.dismiss();
							} else {
								Toast.makeText(ClassInfoActivity.this,
										"网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
							}
						}
					});
					m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						// 取消不退出
						public void onClick(View v) {
							m_ASCDialog.dismiss();
						}
					});
					m_ASCDialog.show("提示");
				}

			}
		});
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_classinfo;
	}

	@Override
	public String getHeaderTitle() {
		return getString(R.string.classinfo);
	}

	/**
	 * Created on the main thread with the activity. Message codes: 100 starts the member fetch,
	 * 502 reports no network, 503 shows the wait indicator, 504 hides it, 505 reports a failed
	 * load.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 获取班级成员
				mHandler.sendEmptyMessage(503);
				IMApi.queryMembers(classId);
				i = 0;
				 // Each fetch gets its own Timer. The task runs at once and then every 1000 ms, so
				 // tick 1 is at 0 ms and tick 10 is at about 9000 ms. That tenth empty check is
				 // when it gives up.
				 Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						i++;
						// Any member row for the class counts as loaded. The count is read again
						// here because the fetch may have changed it since init.
						if (databaseUtil.getAllMemberByClassId(classId).size() > 0) {
							int numbers = databaseUtil.queryClassMemberCount(classId);
							IntentUtils.enterClassMemberActivity(
									ClassInfoActivity.this, classId, numbers);
							mHandler.sendEmptyMessage(504);
							// Cancelling stops later ticks, so the member screen opens at most
							// once per fetch.
							timer.cancel();
						} else {
							if (i == 10) {
								// 十秒内没有成员，停止等待
								mHandler.sendEmptyMessage(504);
								mHandler.sendEmptyMessage(505);
								timer.cancel();
							}
						}
					}
				};
				timer.schedule(task, 0, 1000);
				break;
			case 502:
				Toast.makeText(ClassInfoActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				break;
			case 503:
				DialogHelper.showWaitToast(ClassInfoActivity.this);
				break;
			case 504:
				DialogHelper.dismissSearchToast();
				break;
			case 505:
				Toast.makeText(ClassInfoActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private boolean isAdmin(int classid, int userid) {
		// True only when the stored authority value is exactly 1.
		return 1 == DatabaseUtil.queryMemberIsAuthority(classid, userid);
	}

	ASCDialog m_ASCDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(logoutReceiver);
		unregisterReceiver(quitClassReceiver);
		unregisterReceiver(dissolveClassReceiver);
	}

	private void registerQuitReciver() {
		quitClassReceiver = new QuitClassReceiver();
		// Both actions come from IMApi constants, so the senders and this screen must agree on
		// them there.
		registerReceiver(quitClassReceiver, new IntentFilter(IMApi.ACTION_CLASS_QUIT));
		dissolveClassReceiver = new DissolveClassReceiver();
		registerReceiver(dissolveClassReceiver, new IntentFilter(IMApi.ACTION_CLASS_DISSOLVE));
	}

	/** The server's answer to quitting: the class is gone (IMApi removed it), so this screen closes. */
	private class QuitClassReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts about other classes are ignored; a broadcast without the extra reads as
			// class 0.
			if (intent.getIntExtra("classId", 0) != classId) {
				return;
			}
			// A missing "success" extra is treated as a failure and only shows the toast.
			if (intent.getBooleanExtra("success", false)) {
				finish();
			} else {
				UIHelper.ToastMessage(ClassInfoActivity.this, "退出班级失败");
			}
		}
	}

	/** The class was dissolved (by this admin or another): the screen closes. */
	private class DissolveClassReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("classId", 0) != classId) {
				return;
			}
			if (intent.getBooleanExtra("success", false)) {
				finish();
			} else {
				UIHelper.ToastMessage(ClassInfoActivity.this, "解散班级失败");
			}
		}
	}

	// 收到登录服务的广播后关闭该界面
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("创建班级和加入班级dsadsadsadsdsd");
			if (action.equals("com.veldelin.loginExaminService.receiver")) {
				System.out.println("创建班级和加入班级");
				finish();
			}
		}
	};

	// 判断网络状态
	public boolean CheckNet() {
		// True only when there is an active network whose info reports available; it is called
		// both from the pool thread and from dialog clicks on the main thread.
		boolean netstate = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			netstate = true;
		}
		return netstate;
	}
}
