package com.veldelin.ui.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.SyncCourceProgress;
import com.veldelin.ui.util.PdfUtils;
import com.veldelin.ui.util.TimerThread;
import com.veldelin.ui.widget.ASVideoView;

import io.vov.vitamio.widget.MediaController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import www.ysedu.com.R;

/**
 * Full-screen player for a course video; started with the extras "playlist", "selected" and
 * "aynccourceprogress". A downloaded file is decoded into a copy first; on leaving, the watched
 * time is added to the "courceProgress_list" property, which the home screen uploads.
 */
public class PlayerActivity extends Activity {
	private ASVideoView mVideoView;
	private TimerThread mTimerThread;
	private SyncCourceProgress courceProgress;
	/** Decoded copy of a downloaded file, deleted on leaving; null when streaming. */
	private File decoded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);
		ArrayList<String> playlist = (ArrayList<String>) getIntent().getSerializableExtra("playlist");
		// A missing playlist or a "selected" index outside it throws before anything is shown;
		// without the extra the first entry plays.
		String path = playlist.get(getIntent().getIntExtra("selected", 0));
		courceProgress = (SyncCourceProgress) getIntent().getSerializableExtra("aynccourceprogress");
		File file = new File(path);
		// Only a local file is decoded; any other path, such as a URL, goes to the view as is.
		if (file.isFile()) {
			// Downloads keep their first 1000 bytes XORed with 'a'; XOR again on a copy to play it.
			decoded = new File(getCacheDir(), file.getName());
			try {
				PdfUtils.decodedCopy(path, decoded);
				path = decoded.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The timer counts the seconds watched; the view pauses and resumes it with playback.
		mTimerThread = new TimerThread("PlayerActivity");
		mVideoView = (ASVideoView) findViewById(R.id.surface_view);
		mVideoView.setTimerThread(mTimerThread);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end closes the player, which runs onDestroy and records the time.
				finish();
			}
		});
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		// The timer is stopped before its time is read into "studyTime" below.
		mTimerThread.stopCaculate();
		mTimerThread.setResume();
		if (decoded != null) {
			decoded.delete();
		}
		// Without the "aynccourceprogress" extra no time is recorded.
		if (courceProgress != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("id", courceProgress.getId());
				json.put("isPdf", courceProgress.getIsPdf());
				json.put("type", courceProgress.getType());
				json.put("uuid", courceProgress.getUuid());
				json.put("studyTime", mTimerThread.getTime());
				AppContext appContext = (AppContext) getApplication();
				String list = appContext.getProperty("courceProgress_list");
				appContext.setProperty("courceProgress_list",
						list == null || "".equals(list) ? json.toString() : list + "," + json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
