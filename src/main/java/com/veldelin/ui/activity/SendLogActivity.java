/*
 * Lets the user email a log file kept on external storage. init checks that storage is mounted and
 * the file exists; it then shows the file's path, or hides the send button and title when the file
 * is absent. The send button builds an ACTION_SEND intent with the file attached and a body of
 * device details from getPhoneParameter, and the return button finishes the screen.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import www.ysedu.com.R;

/**
 * 发送日志文件界面
 * 
 */
public class SendLogActivity extends Activity
{
	private Button button;
	private TextView textView;
	private Button button2;
	private TelephonyManager tm;
	private File cacheDir;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendlog_activity);
		init() ;
	}
	
	/**
	 * 初始化页面
	 */
	private void init()
	{
		button = (Button) findViewById(R.id.log_btn);
		textView = (TextView) findViewById(R.id.rizhilujin);
		button2 = (Button) findViewById(R.id.all_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		String sdState = Environment.getExternalStorageState();
		// When storage is not mounted, cacheDir stays null and neither the text nor the button
		// visibility is changed.
		if(sdState.equals(Environment.MEDIA_MOUNTED))
		{
			File sdacrd = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdacrd.getAbsolutePath()+"/unifigance/info/ASinfo.txt");
			if(!cacheDir.exists())
			{
				textView.setText("日志文件不存在");
				button.setVisibility(View.GONE);
				tv_title.setVisibility(View.INVISIBLE);
			}else
			{
				textView.setText(cacheDir.getAbsolutePath());
			}
		}
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				try
				{
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String[] tos = { "mobileservice@support.example" };
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,getPhoneParameter());
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Android日志");
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheDir));
					emailIntent.setType("message/rfc882");
					// Replaces the type set just above, so the intent carries "plain/text".
					emailIntent.setType("plain/text");
					// The chooser lets the user pick a mail app; any exception here is only
					// logged.
					startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}});
		button2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}});
	}
	/**
	 * 获取手机的参数
	 * 使用的网络、网络类型、手机型号、系统版本、SD卡总容量、SD卡可用容量
	 * @return
	 */
	private String getPhoneParameter()
	{
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Appended as the raw integer constant, not a name.
		int type = tm.getNetworkType();// 获取手机网络的类型
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		String netstate = null;
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState())// 获取网路连接的类型
		{
			netstate = "gprs";
		}
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checked after mobile, so "wifi" wins when both are connected; when neither is, the text
		// "null" is appended.
		if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState())
		{
			netstate = "wifi";
		}
		long sdavaiable = 0;
		long sdtotal  = 0 ;
		try
		{
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath()); 
			long blockSize = stat.getBlockSize(); 
			long availableBlocks = stat.getAvailableBlocks();
			long blocks = stat.getBlockCount(); 
			long M = 1024*1024; //1M
			// Bytes divided by 1024 and then by 1024×1024 give whole gigabytes, truncated.
			// 4096-byte blocks × 7,864,320 blocks is 32,212,254,720 bytes, which gives 30. A
			// failure leaves both values at 0.
			sdavaiable = (blockSize * availableBlocks)/ 1024 / M;
			sdtotal =  (blockSize * blocks)/ 1024 / M; //G
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		StringBuilder appendBuilder = new StringBuilder();
		appendBuilder.append("使用网络:").append(netstate).append(";").append("网络类型:").append(type).append(";");
		appendBuilder.append("手机型号:").append(Build.MODEL).append(";").append("系统版本:").append(Build.VERSION.RELEASE).append(";");
		appendBuilder.append("SD卡总容量=").append(sdtotal).append("G").append(";").append("SD卡可用容量=").append(sdavaiable).append("G");
		return appendBuilder.toString();
	}
}
