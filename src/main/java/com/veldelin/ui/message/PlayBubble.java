package com.veldelin.ui.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import www.ysedu.com.R;

/**
 * Voice message bubble in a chat row: a tap plays the message's audio URL, another tap stops it.
 */
public class PlayBubble extends LinearLayout implements View.OnClickListener {

	private String url;
	private BubbleListener listener;
	private MediaPlayer player;
	private View main;
	private ImageView wave;
	private View preparing;
	private View error;

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.audio_bubble, this);
		main = findViewById(R.id.layout_bubble_main);
		wave = (ImageView) findViewById(R.id.img_bubble_wave);
		preparing = findViewById(R.id.progressbar_audio_prepareing);
		error = findViewById(R.id.img_audio_error);
		setOnClickListener(this);
	}

	public void setAudioUrl(String url, int position) {
		if (this.url != null && !this.url.equals(url)) {
			stopPlay();
		}
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setBubbleListener(BubbleListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (player != null) {
			stopPlay();
		} else {
			play();
		}
	}

	private void play() {
		if (listener != null) {
			listener.playStart(this);
		}
		error.setVisibility(View.GONE);
		preparing.setVisibility(View.VISIBLE);
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				preparing.setVisibility(View.GONE);
				main.setBackgroundResource(R.drawable.bg_bubble_playing);
				wave.setImageResource(R.drawable.ic_bubble_1);
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				if (listener != null) {
					listener.playCompletion(PlayBubble.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				failed();
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			failed();
		}
	}

	public void stopPlay() {
		if (player != null) {
			release();
			if (listener != null) {
				listener.playStoped(this);
			}
		}
	}

	private void failed() {
		release();
		error.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.playFail(this);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		preparing.setVisibility(View.GONE);
		main.setBackgroundResource(R.drawable.bg_bubble);
		wave.setImageResource(R.drawable.ic_bubble_normal);
	}
}
