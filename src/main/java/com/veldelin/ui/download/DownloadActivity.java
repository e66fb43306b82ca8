package com.veldelin.ui.download;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * The downloads screen (the "离线" tab): downloaded and downloading items.
 */
public class DownloadActivity extends Activity {
	/** 0: DownloadService's downloaders hold the running task; 1: AgainDownloadService's do. */
	public static int biaozhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
	}
}
