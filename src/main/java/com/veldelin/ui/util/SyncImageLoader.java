/*
 * Loads images by URL on background threads and hands each result, tagged with the caller's
 * Integer position, back to a listener through a Handler. lock() pauses loading, and new worker
 * threads wait on a shared monitor until unlock() wakes them. Once the first-load phase ends, only
 * positions inside setLoadLimit's inclusive range are fetched. Decoded images live in a
 * synchronized map of soft references keyed by URL. When external storage is mounted, the raw
 * bytes are also cached as files named by the URL's MD5.
 */
package com.veldelin.ui.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** * 动态加载异步 是否从网络加载图片的 监听器* */

public class SyncImageLoader {

	private Object lock = new Object();

	private boolean mAllowLoad = true;// 是否可以加载
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;

	/**
	 * The Handler is bound to the constructing thread's Looper, so listener callbacks run on that
	 * thread; constructing on a thread without a Looper throws.
	 */
	Handler handler = new Handler();
	private Map<String, SoftReference<Drawable>> imageCache;

	public SyncImageLoader() {
		// 多个线程同时读写缓存
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range is ignored and the previous limits stay, e.g. (10, 3) changes nothing.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		// firstLoad stays false through unlock(), so only positions inside the load limits are
		// fetched until restore() is called.
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	// 刷新图片
	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener) {
		// Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							// Woken by unlock's notifyAll; mAllowLoad is tested again below, so a
							// thread woken while loading is still disabled loads nothing.
							lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, t, listener);
				}

				// Both ends are inclusive: with limits 5 and 9, positions 5 and 9 load and 10 does
				// not.
				if (mAllowLoad && t <= mStopLoadLimit && t >= mStartLoadLimit) {
					loadImage(imageUrl, t, listener);
				}
			}
		}).start();
	}

	private void loadImage(final String mImageUrl, final Integer mt,
			final OnImageLoadListener mListener) {
		if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Tested at delivery time on the Handler thread, so results that arrive
						// after lock() are dropped.
						if (mAllowLoad) {
							mListener.OnImageLoad(mt, d);
						}
					}
				});
				// A soft reference the collector has cleared falls through to a fresh load below.
				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(mImageUrl);
			if (d != null) {
				imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
			}
			// Posted even when d is null, so the listener must accept a null drawable; if an
			// exception is thrown, nothing is posted.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						mListener.OnImageLoad(mt, d);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Drawable loadImageFromUrl(String url) throws Exception {
		Drawable drawable = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/unifigance/picture/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// 路径存在
			File pictureFile = new File(Environment.getExternalStorageDirectory()
					+ "/unifigance/picture/" + MD5Util.getMD5(url));
			if (!pictureFile.exists()) {
				URL connectUrl = new URL(url);

				InputStream inputStream = (InputStream) connectUrl.getContent();
				DataInputStream in = new DataInputStream(inputStream);
				// 先写临时文件，下载完整后才改名为缓存文件
				File tmp = new File(pictureFile.getPath() + ".tmp");
				FileOutputStream out = new FileOutputStream(tmp);

				byte[] buffer = new byte[1024];
				int byteread = 0;
				while ((byteread = in.read(buffer)) != -1) {
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();
				tmp.renameTo(pictureFile);
				// With the file now in place, the recursive call takes the else branch and decodes
				// from disk.
				return loadImageFromUrl(url);
			} else {
				FileInputStream in = new FileInputStream(pictureFile);
				drawable = Drawable.createFromStream(in, "src");
				in.close();
			}
		} else {
			// SD卡不可用，直接从网络读取
			URL urlpath;
			try {
				urlpath = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) urlpath
						.openConnection();
				// 设置超时间为5秒
				conn.setRequestMethod("GET");
				// Only the connect timeout is set; any failure is printed and the method returns
				// null.
				conn.setConnectTimeout(5 * 1000);
				drawable = Drawable.createFromStream(conn.getInputStream(),
						"src");

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return drawable;

	}

	/** * 动态加载回调接口 * */

	public interface OnImageLoadListener {
		public void OnImageLoad(Integer t, Drawable drawable);
	}
}
