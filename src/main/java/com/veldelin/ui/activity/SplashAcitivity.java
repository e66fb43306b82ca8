/*
 * Shows the splash screen, checks the server for a newer app version, and then forwards to the
 * guide screen on first launch or to the main screen after that. onCreate starts a login service,
 * fetches the update info on a pool thread, and arms a five-second fallback timer. The fetch
 * reports back as message 108, while a failure or the timer reports 109. All of these go through
 * mHandler, and the shared field i decides which message leads on. init starts a network service
 * and, 1.5 seconds later, clears a temp folder, records the first-run flag and opens the next
 * screen.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldelin.app.LoginExamineService;
import com.veldelin.service.UpdateService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.util.DeleteFolder;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.XmlUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import www.ysedu.com.R;

public class SplashAcitivity extends Activity {
	/**
	 * Parsed from the update XML. Only element 0, the latest version string, is read here. It
	 * stays null unless a 200 response was parsed.
	 */
	private String[] update;
	int i = 1;

	/**
	 * init can be reached more than once, since a dialog button and the dismiss listener both call
	 * it. Each scheduled task therefore checks this counter before starting the next screen.
	 */
	int jump = 0;// 防止跳转时执行两次

	ASCDialog m_ASCDialog;
	Button m_dialog_ok_btn_id, m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;

	/**
	 * Receives the start-up messages on the main thread: 108 once the update fetch has finished,
	 * and 109 after a fetch failure or the five-second timeout.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint({ "HandlerLeak", "HandlerLeak" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 108:

				// i becomes 2 once the update dialog is shown, and 3 once start-up went on without
				// it (message 109); only while it is 1 may the version check proceed.
				if (i == 1) {
					updateData();
				}

				break;
			// On a non-200 reply or an exception, getUpdateInfo posts 109 before updateSoft posts
			// 108. So i is already 3 when 108 arrives, and updateData is skipped.
			case 109:
				if (i == 1) {
					i = 3;
					init();
				}
				break;
			default:
				break;
			}
		}
	};
	TimerTask tt, t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashxml);
		Intent intent = new Intent(this, LoginExamineService.class);
		startService(intent);

		// Fallback for when neither message moves i off 1. For example, if the XML parses to null,
		// updateData does nothing, and this timer's 109 still starts init.
		t = new TimerTask() {
			@Override
			public void run() {
				if (i == 1) {
					mHandler.sendEmptyMessage(109);
				}
			}
		};
		new Timer().schedule(t, 5000);
		updateSoft();
	}

	/**
	 * 初始化
	 */
	private void init() {

		Intent intents = new Intent(this, CheckNetService.class);
		startService(intents);

		tt = new TimerTask() {
			@Override
			public void run() {

				// Runs on the Timer's thread 1.5 seconds after init. Every start passes the temp
				// folder path under external storage to DeleteFolder.delFolder.
				DeleteFolder.delFolder(Environment
						.getExternalStorageDirectory()
						+ "/jinghu/temp");

				SharedPreferences preferences = getSharedPreferences(
						"FirstIn", MODE_PRIVATE);
				// Defaults to true, so a fresh install goes to the guide. The flag is committed as
				// false before navigating, so later launches go to MainActivityGroup.
				boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
				if (isFirstIn) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isFirstIn", false);
					editor.commit();
					if (jump == 0) {
						startActivity(new Intent(SplashAcitivity.this,
								GuideActivity.class).putExtra(GuideActivity.EXTRA_FIRST_RUN, true));
						jump++;
						// Cancels the five-second fallback so it cannot post 109 once the splash
						// is finishing.
						t.cancel();
						finish();
					}
				} else {
					if (jump == 0) {
						startActivity(new Intent(SplashAcitivity.this,
								MainActivityGroup.class));
						jump++;
						finish();
					}
					System.out.println("++++++++C");
				}

			}
		};
		new Timer().schedule(tt, 1500);
	}

	/**
	 * 判断网络状态
	 */
	public boolean CheckNet() {
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
		// False when there is no active network or the active one reports itself unavailable.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * 更新
	 */
	public void updateSoft() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Blocking HTTP call. Message 108 follows whether or not it succeeded, and the
				// handler decides from i what to do with it.
				getUpdateInfo(URLs.UpDate);
				Message msg = new Message();
				msg.what = 108;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取更新信息
	 * 
	 * @param path
	 */
	public void getUpdateInfo(String path) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams httpPar = httpclient.getParams();
			HttpPost httpget = new HttpPost(path);
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpPar, 5000);
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] xml = EntityUtils.toByteArray(response.getEntity());
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
						xml);
				// Written here on the pool thread, and read later by updateData on the main thread
				// after message 108.
				this.update = XmlUtil.updateXml(tInputStringStream);
			} else {
				Message msg = new Message();
				msg.what = 109;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any failure, such as an unreachable host or unparsable XML, is logged through
			// ErrorInfo and reported as 109 so that start-up still continues.
			ErrorInfo.RecordErrorInfo(this.getClass().getName().toString()
					+ ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 109;
			mHandler.sendMessage(msg);

		}
	}

	/**
	 * 版本更新
	 */
	private void updateData() {
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					"www.ysedu.com", PackageManager.GET_CONFIGURATIONS);
			// Versions are compared as floats. Installed "1.2" against latest "1.3" gives 1.2 <
			// 1.3 and shows the dialog, while an equal or higher version goes straight to init. A
			// non-numeric versionName throws, and the catch also calls init.
			float version = Float.parseFloat(packInfo.versionName);
			if (update != null) {
				if (version < Float.parseFloat(update[0])) {
					// With i at 2, the five-second fallback stays idle while the user decides.
					i = 2;
					m_ASCDialog = new ASCDialog(this, R.style.dialog,
							R.layout.dialog_simple_content);
					m_dialog_ok_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_cancel_btn_id = (Button) m_ASCDialog
							.findViewById(R.id.dialog_cancel_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog
							.findViewById(R.id.dialog_msg_id);
					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					m_dialog_msg_id = (TextView) m_ASCDialog
							.findViewById(R.id.dialog_msg_id);
					m_dialog_msg_id.setText("您的版本是V" + version + "\n"
							+ "最新版本是V" + update[0] + "," + "是否更新?");
					m_ASCDialog.show("发现新版本");
					// Tapping outside does not close the dialog. Any dismissal still reaches init
					// through the listener below.
					m_ASCDialog.setCanceledOnTouchOutside(false);
					m_ASCDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									init();
								}
							});
					m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									Intent updateIntent = new Intent(
											SplashAcitivity.this,
											UpdateService.class);
									// Starts the update service, then dismisses the dialog and
									// continues start-up the same way as the cancel button.
									startService(updateIntent);
									m_ASCDialog.dismiss();
									init();
								}
							});
					m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							m_ASCDialog.dismiss();
							init();
						}
					});
				} else {
					init();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here pairs with MobclickAgent.onPause below across the activity
		// lifecycle.
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		

	}
}
