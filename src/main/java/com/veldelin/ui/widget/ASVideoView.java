/*
 * Vitamio VideoView that mirrors its play state onto a TimerThread: pausing suspends the timer and
 * starting resumes it. setTimerThread must be called before pause or start, because both methods
 * use the timer without checking it for null.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.veldelin.ui.util.TimerThread;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class ASVideoView extends VideoView implements MediaController.MediaPlayerControl
{
	private TimerThread mTimerThread;
	
	public void setTimerThread(TimerThread mTimerThread) {
		this.mTimerThread = mTimerThread;
	}

	public ASVideoView(Context context)
	  {
	    super(context);
	    init();
	  }
  
	  public ASVideoView(Context context, AttributeSet attrs)
	  {
	    this(context, attrs, 0);
	    init();
	  }

	  public ASVideoView(Context context, AttributeSet attrs, int defStyle)
	  {
	    super(context, attrs, defStyle);
	    init();
	  }


	  public void init(){
	  }
	  
	  
	  /**
	   * Pause playback.
	   */
	  public void pause(){
		  // Playback is paused first and the timer is suspended after it, which keeps the two in
		  // step.
		  super.pause();
		  mTimerThread.setSuspendFlag();
	  }
	  
	  /** Start playback. */
	  public void start(){
		  super.start();
		  System.out.println("RZMars start");
		  // The timer is resumed only after super.start(), so it counts only once playback is
		  // under way.
		  mTimerThread.setResume();
	  }

	  
	  public boolean isPlaying(){
	    return super.isPlaying();
	  }
	  
	
	  /**
	   * Unregister listeners and stop playback.
	   */
	  public void stopPlayback()
	  {
		  super.stopPlayback();
	  }

	
}
