/*
 * Registers an account by sending email, user name and password as a URL-encoded form to the
 * passport on a pool thread, then logs in with the same name and password through
 * LoginActivity.login, so registering leaves the same stored login state as logging in. The worker
 * thread only builds a Message, and mHandler turns it into RESULT_OK or a toast. LoginActivity
 * starts this screen for a result and finishes too when it gets RESULT_OK. In the Message, what 0
 * means logged in, 1 means the server refused the registration, and 2 means a network or parse
 * failure; the login's own codes pass through unchanged.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldelin.app.AppContext;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Register screen (layout register_layout): posts the new account to the site, then logs in with
 * it as LoginActivity does; the result is RESULT_OK after the login.
 */
public class RegisterActivity extends Activity {

	private AppContext appContext;

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage may touch views
	 * and call finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			// what 0 can only come from a successful login. The extra is the same one
			// LoginActivity sets, so a caller sees the same result from either screen.
			if (msg.what == 0) {
				Intent intent = new Intent();
				intent.putExtra("course_detail_result", "course_detail_result");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// obj is always a String here: the server's refusal message, the login's message,
				// or the fixed network text.
				UIHelper.ToastMessage(RegisterActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		appContext = (AppContext) getApplication();
		findViewById(R.id.to_register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read on the UI thread and captured as finals, because the worker
				// thread must not touch views; trimming turns input of only spaces into an empty
				// value.
				final String email = ((EditText) findViewById(R.id.register_edt_email)).getText().toString().trim();
				final String name = ((EditText) findViewById(R.id.register_edt_username)).getText().toString().trim();
				final String pwd = ((EditText) findViewById(R.id.register_edt_password)).getText().toString().trim();
				if (!appContext.isNetworkConnected()) {
					UIHelper.ToastMessage(RegisterActivity.this, R.string.network_not_connected);
					return;
				}
				DialogHelper.showtijiaoToast(RegisterActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						Message msg;
						try {
							// Each value is URL-encoded as UTF-8, so an '&' or '=' in a password
							// cannot split the form; for example, "a b&c" is sent as "a+b%26c".
							JSONObject json = new JSONObject(register("j_username=" + URLEncoder.encode(name, "UTF-8")
									+ "&j_password=" + URLEncoder.encode(pwd, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
									+ "&src=android&ref=" + URLEncoder.encode(URLs.REGISTERREF, "UTF-8")));
							// getBoolean throws when "success" is missing or not a boolean, which
							// ends in the catch with what 2.
							if (json.getBoolean("success")) {
								// Registering does not log in by itself. This second request
								// stores the credentials and uploads local favourites, and its
								// what and obj are sent unchanged.
								msg = LoginActivity.login(RegisterActivity.this, appContext, name, pwd);
							} else {
								msg = new Message();
								msg.what = 1;
								msg.obj = json.getString("message");
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg = new Message();
							msg.what = 2;
							msg.obj = "注册失败,请检查网络";
						}
						// Posted from the pool thread; the UI work happens in mHandler.
						mHandler.sendMessage(msg);
					}
				});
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

	/** POSTs the form to the passport's register.do and returns the answer. */
	private String register(String form) throws Exception {
		// setDoOutput(true) makes HttpURLConnection send a POST; only reading is bounded, at 20
		// 000 ms.
		HttpURLConnection con = (HttpURLConnection) new URL(URLs.LoginURL + "register.do").openConnection();
		con.setReadTimeout(20000);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.setRequestProperty("User-Agent", "ableskyapp");
		OutputStream out = con.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// getInputStream sends the request and reads the status; a non-2xx status throws
		// IOException here, ending in what 2.
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// The body is collected in 1024-byte chunks until -1 and decoded once, so multibyte
		// characters split across chunks stay intact.
		for (int n = in.read(buf); n != -1; n = in.read(buf)) {
			body.write(buf, 0, n);
		}
		in.close();
		return new String(body.toByteArray(), "UTF-8");
	}
}
