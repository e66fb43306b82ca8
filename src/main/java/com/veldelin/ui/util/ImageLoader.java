/*
 * Loads images on background threads using a soft-reference memory cache and a disk cache keyed by
 * the MD5 of the URL. Loading can be paused with lock(). Each public loadImage call starts a
 * thread; while loading is disallowed, that thread waits on lock. It then loads if this is the
 * first pass after restore, or if the id lies in the range set by setLoadLimit. Results are posted
 * through a Handler tied to the thread that built the loader, so listeners run there. A result is
 * dropped if loading has been locked again by then.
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

public class ImageLoader {
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	// 解锁后是否第一次加载
	private boolean firstLoad = true;
	/**
	 * The id range is inclusive and starts as 0..0, so until setLoadLimit is called only id 0
	 * passes the range check after the first pass.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	Handler handler = new Handler();
	// 图片缓存变量,防止重复加载(多个线程同时读写)
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// An inverted range, e.g. start 10 and stop 5, is ignored and the previous limits stay.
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

	/**
	 * lock() also clears firstLoad, so after unlock only ids inside the limit range load.
	 * restore() brings back unrestricted first-pass loading.
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * unlock() leaves firstLoad unchanged and wakes every load thread waiting on lock.
	 */
	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer id, final String imageUrl, final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					// 等待解锁
					synchronized (lock) {
						try {
							// After waking, the flags are read again below. A thread woken while
							// loading is still disallowed loads nothing and ends.
							lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (mAllowLoad && firstLoad) {
					loadImage(imageUrl, id, listener);
				}
				// Outside the first pass, only ids from mStartLoadLimit to mStopLoadLimit load;
				// with limits 3..8, id 9 is skipped.
				if (mAllowLoad && id <= mStopLoadLimit && id >= mStartLoadLimit) {
					loadImage(imageUrl, id, listener);
				}
			}
		}).start();
	}

	private void loadImage(final String mImageUrl, final Integer mt, final OnImageLoadListener mListener) {
		// 当塞入到缓存中，缓存不一定存活！
		if (imageCache.containsKey(mImageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
			final Drawable cached = softReference.get();
			if (cached != null) { // 在缓存中找到，并且找出来的对象也没有被清理掉，缓存对象非null
				// 若允许加载，直接调用接口函数
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							mListener.OnImageLoad(mt, cached);
						}
					}
				});
				return;
			}
		}
		// 缓存不存在，则从网络中下载图片
		try {
			final Drawable d = loadImageFromUrl(mImageUrl);
			if (d != null) {
				// Only non-null drawables are cached, but the listener is still called, with null,
				// when decoding gave nothing.
				imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 若允许加载，直接调用接口函数
					if (mAllowLoad) {
						mListener.OnImageLoad(mt, d);
					}
				}
			});
		} catch (Exception e) {
			// On a download or decode exception the listener is never called.
			e.printStackTrace();
		}
	}

	/* 通过url将图片加载进内存，返回Drawable对象 */
	public static Drawable loadImageFromUrl(String url) throws Exception {
		Drawable drawable = null;
		// With external storage mounted, the image is downloaded once to unifigance/picture under
		// the MD5 of its URL and then decoded from that file. Without it, the image is decoded
		// straight from a GET connection with a 5000 ms connect timeout and not stored.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory() + "/unifigance/picture/");
			if (!f.exists())
				f.mkdirs();
			File pictureFile = new File(Environment.getExternalStorageDirectory() + "/unifigance/picture/"
					+ MD5Util.getMD5(url));
			if (!pictureFile.exists()) {
				URL connectUrl = new URL(url);
				InputStream inputStream = (InputStream) connectUrl.getContent();

				DataInputStream in = new DataInputStream(inputStream);
				// 先写临时文件，下载完整后才改名为缓存文件
				File tmp = new File(pictureFile.getPath() + ".tmp");
				// The download goes to a .tmp file and is renamed only after a full copy, so a
				// partial download is never found under the cache name.
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				while ((byteread = in.read(buffer)) != -1) {
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();
				tmp.renameTo(pictureFile);
				// Once the rename has happened, this call finds pictureFile on disk and takes the
				// decode branch.
				return loadImageFromUrl(url);
			} else {

				FileInputStream in = new FileInputStream(pictureFile);
				drawable = Drawable.createFromStream(in, "src");
				in.close();

			}
		} else {

			URL urlpath = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlpath.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			drawable = Drawable.createFromStream(conn.getInputStream(), "src");

		}

		return drawable;
	}

	/**
	 * Receives the caller's id and the drawable, which may be null, on the Handler's thread.
	 */
	public interface OnImageLoadListener {
		public void OnImageLoad(Integer t, Drawable drawable);
	}
}
