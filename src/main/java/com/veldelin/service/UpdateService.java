/*
 * Runs a one-shot app update. onStartCommand starts a worker thread once; the thread POSTs for
 * update.xml, takes the url it names, streams the APK to external storage, and posts progress and
 * the installer launch back to the main thread through handler. running is only ever set to true,
 * so later start commands on the same instance do nothing. Every progress notice uses one id, so
 * each replaces the previous one.
 */
package com.veldelin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import www.ysedu.com.R;

/**
 * Downloads the new APK named in update.xml with a progress notification, then opens the
 * package installer on it.
 */
public class UpdateService extends Service {

	/**
	 * One id for all progress notices, so notify replaces the shown one and cancel removes it.
	 */
	private static final int NOTIFY_ID = 0x7e01;
	/**
	 * Channel needed for notifications on Android O and later; it is created in onStartCommand.
	 */
	private static final String CHANNEL_ID = "update";

	private NotificationManager notificationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guards against a second start command spawning a parallel download into the same file.
		if (!running) {
			running = true;
			// Must be set before notifyProgress, which uses it without a null check.
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "更新",
						NotificationManager.IMPORTANCE_LOW));
			}
			notifyProgress(0, "正在下载新版本 0%");
			new Thread() {
				@Override
				public void run() {
					update();
				}
			}.start();
		}
		// If the process is killed, the system does not restart the service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}

	/** Fetches update.xml, downloads the APK it names and hands it to the installer. */
	private void update() {
		try {
			// Runs on the worker thread; a failure in either step lands in the catch, which shows
			// the failure text at 0 percent and stops the service.
			final File apk = download(getApkUrl());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Removes the progress notice before the installer opens.
					notificationManager.cancel(NOTIFY_ID);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because startActivity is called from a Service, which has no activity
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
					stopSelf();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyProgress(0, "下载失败");
					stopSelf();
				}
			});
		}
	}

	/** The &lt;url&gt; of update.xml, requested the way SplashAcitivity does (POST). */
	private String getApkUrl() throws Exception {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
		HttpResponse response = httpclient.execute(new HttpPost(URLs.UpDate));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception("update.xml: " + response.getStatusLine());
		}
		byte[] xml = EntityUtils.toByteArray(response.getEntity());
		// Element 1 of the array returned by XmlUtil.updateXml is taken as the APK url; a null
		// there aborts the update.
		String url = XmlUtil.updateXml(new ByteArrayInputStream(xml))[1];
		if (url == null) {
			throw new Exception("update.xml has no <url>");
		}
		// Trims whitespace that may surround the text inside the XML element.
		return url.trim();
	}

	/** Saves the file at url under &lt;sd&gt;/unifigance/update/, updating the notification. */
	private File download(String url) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "unifigance/update");
		dir.mkdirs();
		// Takes the text after the last slash, so ".../files/app.apk" gives "app.apk"; a url
		// ending in "/" gives "", which falls back to update.apk.
		String name = url.substring(url.lastIndexOf('/') + 1);
		File file = new File(dir, name.length() == 0 ? "update.apk" : name);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestProperty("User-Agent", "ableskyapp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("apk: http " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length; percent then stays 0
			// and the notice is never refreshed during the download.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// long math keeps done * 100 from overflowing on large files. Example: total
					// 2,000,000 and done 120,000 give 6, which is at least 0 + 5, so a refresh is
					// posted and the next one waits for 11.
					final int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// refresh the notification every 5 percent
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								notifyProgress(percent, "正在下载新版本 " + percent + "%");
							}
						});
					}
				}
			} finally {
				// Both streams are closed even when a read or write throws; out is closed first.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}

	/** Shows layout update_progress in the notification bar. */
	@SuppressWarnings("deprecation")
	private void notifyProgress(int percent, String text) {
		// Builds new RemoteViews on each call, so every notice carries the full icon, text and
		// progress.
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.update_progress);
		views.setImageViewResource(R.id.content_view_image, R.drawable.icon);
		views.setTextViewText(R.id.content_view_text1, text);
		// Maximum 100 matches the percent scale; false makes the bar determinate.
		views.setProgressBar(R.id.content_view_progress, 100, percent, false);
		// The channel constructor is required on O and later; older versions use the deprecated
		// one, hence the warning suppression.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon).setContent(views);
		// Same NOTIFY_ID each time, so this replaces the earlier notice rather than stacking a new
		// one.
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
