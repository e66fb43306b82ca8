package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.LoginResult;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.net.URLEncoder;
import java.util.ArrayList;

import www.ysedu.com.R;

/**
 * Login screen (layout login_layout): logs in on the passport and leaves the state the auto-login
 * in ASHomeActivity leaves; the result is RESULT_OK after a login.
 */
public class LoginActivity extends Activity {

	private AppContext appContext;
	private EditText usernameEdit;
	private EditText passwordEdit;

	/**
	 * Created on the UI thread, so handleMessage runs there; what 0 closes with RESULT_OK, any
	 * other value shows obj as a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			if (msg.what == 0) {
				Intent intent = new Intent();
				// The same extra is set by RegisterActivity, so a caller gets one result shape
				// from both screens.
				intent.putExtra("course_detail_result", "course_detail_result");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				UIHelper.ToastMessage(LoginActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		appContext = (AppContext) getApplication();
		usernameEdit = (EditText) findViewById(R.id.login_edt_username);
		passwordEdit = (EditText) findViewById(R.id.login_edt_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so leading or trailing spaces in a password are never
				// sent.
				final String name = usernameEdit.getText().toString().trim();
				final String pwd = passwordEdit.getText().toString().trim();
				// With no network nothing is sent and no progress toast is shown.
				if (!appContext.isNetworkConnected()) {
					UIHelper.ToastMessage(LoginActivity.this, R.string.network_not_connected);
					return;
				}
				DialogHelper.showyanzhengToast(LoginActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// login blocks on the network, so it runs on a pool thread; only the
						// Message crosses back through mHandler.
						mHandler.sendMessage(login(LoginActivity.this, appContext, name, pwd));
					}
				});
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
			}
		});
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.all_return).setOnClickListener(back);
		findViewById(R.id.all_returntextView1).setOnClickListener(back);
	}

	/** Back from registering with a login: this login is done too. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of registering, keeps this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Logs in on the passport (off the UI thread). On success ("sS" 0) it stores the credentials
	 * and login flags as the auto-login does and uploads the guest's favourites. Returns what = sS
	 * (2 when the site can't be reached) and obj = the message to show.
	 */
	static Message login(Context context, AppContext appContext, String name, String pwd) {
		Message msg = new Message();
		try {
			// Both values are URL-encoded as UTF-8, so '&' or '=' in them can't break the query.
			LoginResult result = JsonUtil.parserLoginResult(appContext.login(URLs.LoginURL
					+ "login.do?ajax=true&j_username=" + URLEncoder.encode(name, "UTF-8") + "&j_password="
					+ URLEncoder.encode(pwd, "UTF-8") + "&src=android"));
			msg.what = result.getsS();
			// A blank server message is replaced with the generic one; a null message throws on
			// trim and ends in the network error below.
			msg.obj = "".equals(result.getMessage().trim()) ? "登录失败,请检查用户名和密码" : result.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			// what 2 covers any transport or parse failure; returning here skips all storing.
			msg.what = 2;
			msg.obj = "登录失败,请检查网络";
			return msg;
		}
		// Only sS 0 stores anything; any other code leaves the stored login state as it was.
		if (msg.what == 0) {
			appContext.setProperty("username", name);
			appContext.setProperty("password", pwd);
			SharedPreferences.Editor editor = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
			editor.putString("username", name);
			editor.putString("password", pwd);
			editor.commit();
			appContext.setProperty("true", "true");
			appContext.setLogin(true);
			appContext.setProperty("isLogin", "true");
			// the courses collected while logged out go to the account; those that fail to upload stay
			ArrayList<FavoriteInfo> failed = new ArrayList<FavoriteInfo>();
			// If reading the local collection throws, nothing is uploaded, but the clear below
			// still runs.
			try {
				for (FavoriteInfo favoriteInfo : appContext.getLocalCollection()) {
					try {
						appContext.addcourseFavorite(URLs.BASE_URL03 + "changeFavorite.do?action=addCourseToFavourite&id=" + favoriteInfo.id);
					} catch (AppException e) {
						e.printStackTrace();
						failed.add(favoriteInfo);
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
			// Cleared even when some uploads failed; only those failures are then written under
			// "localc", and nothing is written when all succeeded.
			appContext.clearLocalCollection();
			if (!failed.isEmpty()) {
				appContext.saveObject(failed, "localc");
			}
		}
		return msg;
	}
}
