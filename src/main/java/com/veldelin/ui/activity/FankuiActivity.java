/*
 * Collects feedback text and an optional QQ number or mail address, and rejects empty text. It
 * sends both together as one URL-encoded GET to the feedback endpoint on a pool thread. mHandler
 * receives 1 when the server's JSON reports success and then closes the screen. Any other value
 * shows a failure toast and keeps the input so the user can retry.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.net.URLEncoder;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Feedback screen (layout fankui): sends the text, with the QQ or mail given, to URLs.FEEDBACK.
 */
public class FankuiActivity extends Activity {

	private AppContext appContext;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			if (msg.what == 1) {
				UIHelper.ToastMessage(FankuiActivity.this, "提交成功，感谢您的反馈！");
				finish();
			} else {
				UIHelper.ToastMessage(FankuiActivity.this, "提交失败，请稍后重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		appContext = (AppContext) getApplication();
		findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((EditText) findViewById(R.id.fankui_text)).getText().toString().trim();
				String qq = ((EditText) findViewById(R.id.qq)).getText().toString().trim();
				// The text was trimmed, so whitespace-only input is rejected here before any
				// request is made.
				if ("".equals(text)) {
					UIHelper.ToastMessage(FankuiActivity.this, "请输入您的意见或建议");
					return;
				}
				// The contact is appended only when given: text "slow" with qq "12345" becomes
				// "slow QQ/邮箱:12345".
				final String content = "".equals(qq) ? text : text + " QQ/邮箱:" + qq;
				DialogHelper.showtijiaoToast(FankuiActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// The whole content is URL-encoded as UTF-8 because it goes into the
							// query string and may hold Chinese text or spaces.
							String json = ApiClient.http_get(appContext, URLs.FEEDBACK + URLEncoder.encode(content, "UTF-8"));
							msg.what = new JSONObject(json).getBoolean("success") ? 1 : 0;
						} catch (Exception e) {
							// On an exception, msg.what keeps its default 0, so the handler shows
							// the failure toast.
							e.printStackTrace();
						}
						mHandler.sendMessage(msg);
					}
				});
			}
		});
		findViewById(R.id.all_returnTextView111).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
