/*
 * Wraps the Universal Image Loader singleton: builds display-option presets and sets the loader up
 * on first display. Every displayImage overload ends in the four-argument one. That one calls
 * config, so the loader is initialised before use, and uses getNoneStubOption when options are
 * null. config adds a disc cache in unifigance/picture when external storage is mounted; this
 * class's ImageLoader also stores files in that folder. onDestroy clears the memory cache and
 * destroys the singleton.
 */
package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.veldelin.app.AppContext;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import www.ysedu.com.R;

/**
 * 图片加载帮助
 */
public class ImageLoaderHelper {

	/**
	 * The private constructor keeps this a static-only helper.
	 */
	private ImageLoaderHelper() {
	}


	/**
	 * 设置默认加载图片
	 */
	public static DisplayImageOptions getDefaultOption() {
		// The default preset is the custom preset with the person drawable as its stub, empty-URI
		// and failure image.
		DisplayImageOptions options = getCustomOption(R.drawable.person);
		return options;
	}

	/**
	 * 设置自定义图片加载图片
	 */
	public static DisplayImageOptions getCustomOption(int default_icon) {
		// Caches in memory and on disc and decodes as RGB_565, which uses 2 bytes per pixel
		// instead of ARGB_8888's 4 and has no alpha. A single icon stands in while loading, for a
		// null URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(default_icon)
				.showImageForEmptyUri(default_icon)  //uri为null时
				.showImageOnFail(default_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

	/**
	 * 获取圆形图片
	 */
	public static DisplayImageOptions getCircleBitmapOption(int default_icon) {
		// Same settings as getCustomOption, plus CircleBitmapDisplayer as the displayer.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(default_icon)
				.showImageForEmptyUri(default_icon)  //uri为null时
				.showImageOnFail(default_icon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new CircleBitmapDisplayer())//圆形显示
				.build();
		return options;
	}

	/**
	 * 设置无默认加载图片
	 */
	public static DisplayImageOptions getNoneStubOption() {
		// Same caching and RGB_565 decoding as the other presets, with no stub, empty-URI or
		// failure image. displayImage uses it whenever it gets null options.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}


	/**
	 * 加载网络图片
	 *
	 * @param imageUrl  图片地址
	 * @param imageView 加载的视图
	 */
	public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options) {
		displayImage(imageUrl, imageView, options, null);
	}
	/**
	 * Passes null options, so the no-stub preset applies.
	 */
	public static void displayImage(String imageUrl, ImageView imageView) {
		displayImage(imageUrl, imageView, null, null);
	}

	/**
	 * @param imageUrl       加载地址
	 * @param imageView      加载到哪个视图上
	 * @param options        图片加载属性
	 * @param imageLoadingListener 图片加载监听器
	 */
	public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
		// config runs on every display, but it initialises the loader only once, because it checks
		// isInited first.
		config();
		com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		instance.displayImage(imageUrl, imageView, options == null ? getNoneStubOption() : options, imageLoadingListener);
	}


	public static void config() {
		com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		boolean inited = instance.isInited();
		if (!inited) {
			// The configuration uses the application context from AppContext. Thread priority is
			// NORM_PRIORITY - 2, which is 5 - 2 = 3. Only one size of each image is kept in
			// memory, and tasks run first in, first out.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(AppContext.context)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.FIFO);
			File file = createImageCacheDir();
			// When storage is not mounted, createImageCacheDir returns null and no disc cache is
			// set here, leaving the library's default.
			if (file != null)
				builder.discCache(new UnlimitedDiscCache(file));
			ImageLoaderConfiguration config = builder.build();
			instance.init(config);
		}
	}





	public static void onDestroy() {
		// Any exception from clearing or destroying is swallowed.
		try {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		} catch (Exception e) {

		}
	}


	/**
	 * 创建图片缓存子目录
	 */
	private static File createImageCacheDir() {
		File f = null;
		// Returns null when external storage is not mounted; the folder is created on demand
		// otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdacrd = Environment.getExternalStorageDirectory();
			f = new File(sdacrd.getAbsolutePath() + "/unifigance/picture/");
			if (!f.exists())
				f.mkdirs();
		}
		return f;
	}


	public static File getImage(String uri) {
		com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// getImage does not call config, so it relies on an earlier display or config call having
		// initialised the loader.
		return instance.getDiscCache().get(uri);
	}
}
