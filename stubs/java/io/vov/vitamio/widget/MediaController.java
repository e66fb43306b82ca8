// Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (no package on Maven Central): Android's own MediaController.
package io.vov.vitamio.widget;

import android.content.Context;

/** Playback controls; Android's own android.widget.MediaController. */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}

	/** What a controlled player offers; Android's own MediaPlayerControl. */
	public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl {
	}
}
