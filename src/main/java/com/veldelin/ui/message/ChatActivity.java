package com.veldelin.ui.message;

import android.app.Activity;

/**
 * Chat screen for a class or one person (extras dstId, className, chatType); issue 7 fills it in.
 */
public class ChatActivity extends Activity {

	/**
	 * Receives the text of a message that arrives while this chat is open (set on CoreService).
	 */
	public interface UpdateNewMSgComeListener {
		void updateTextView(String text);
	}
}
