// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (no package on Maven Central): Android's own VideoView.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Video view; plays through Android's own android.widget.VideoView. */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
