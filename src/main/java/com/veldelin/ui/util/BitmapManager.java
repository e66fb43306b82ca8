package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads remote images into ImageViews in the background, with a shared memory cache and a file
 * cache in <sd>/unifigance/picture; a view shows the default bitmap until its image arrives.
 */
public class BitmapManager {

	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/** The URL each view should show last; a late result for an older URL is dropped. */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	/** Shows the cached image at once, otherwise the default and then the image once loaded. */
	public void loadBitmap(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = getFromCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultBmp != null) {
			imageView.setImageBitmap(defaultBmp);
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				if (loaded == null) {
					return;
				}
				cache.put(url, new SoftReference<Bitmap>(loaded));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap getFromCache(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	/** Reads the image from the file cache, fetching it into the cache first if needed. */
	private static Bitmap download(String url) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/unifigance/picture");
			dir.mkdirs();
			File file = new File(dir, MD5Util.getMD5(url));
			if (!file.exists()) {
				File tmp = new File(dir, file.getName() + ".tmp");
				if (DownFile.iniDownload(url, tmp.getPath())) {
					tmp.renameTo(file);
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
