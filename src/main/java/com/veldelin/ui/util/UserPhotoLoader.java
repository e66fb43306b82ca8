package com.veldelin.ui.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import www.ysedu.com.R;

/** Lazy loader for user photos: the person placeholder until the photo is loaded (shared caches). */
public class UserPhotoLoader {

	/** Shared, because callers create a loader for every row. */
	private static BitmapManager manager;

	public UserPhotoLoader(Context context) {
		synchronized (UserPhotoLoader.class) {
			if (manager == null) {
				manager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.person));
			}
		}
	}

	public void DisplayImage(String url, ImageView imageView) {
		manager.loadBitmap(url, imageView);
	}
}
