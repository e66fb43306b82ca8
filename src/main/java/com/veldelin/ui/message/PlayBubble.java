package com.veldelin.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Voice message bubble in a chat row; playback comes with issue 7.
 */
public class PlayBubble extends LinearLayout {

	private String url;
	private BubbleListener listener;

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioUrl(String url, int position) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setBubbleListener(BubbleListener listener) {
		this.listener = listener;
	}

	public void stopPlay() {
		// Nothing plays yet.
	}
}
