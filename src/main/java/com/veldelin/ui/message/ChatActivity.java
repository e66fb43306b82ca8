/*
 * Runs one chat, either a class or one person, chosen by the launch extras. History is read from
 * DatabaseUtil by dstId into mDataArrays, the list the adapter shows, and reload refills it in
 * place. Sending writes the own message to the database and the list at once through sent, while
 * the network call runs on a pool thread; a voice message is uploaded first and sent as its URL.
 * While resumed, the screen passes its id to IMApi.setChatting and sets itself as CoreService's
 * new-message listener, and it undoes both in onPause. Broadcasts either clear the list or close
 * the screen.
 */
package com.veldelin.ui.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.service.CoreService;
import com.veldelin.service.IMApi;
import com.veldelin.ui.activity.adapter.CoursedetailPagerAdapter;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.IntentUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.ysedu.com.R;

/**
 * Chat screen for a class or one person (extras dstId, className, chatType 0 class / 1 person):
 * history, text with emoticons, press-to-talk voice and messages that arrive while it is open.
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	/**
	 * Receives the text of a message that arrives while this chat is open (set on CoreService).
	 */
	public interface UpdateNewMSgComeListener {
		/**
		 * The implementation in onResume ignores the text and reloads from the database on the UI
		 * thread.
		 */
		void updateTextView(String text);
	}

	/** Emoticon codes such as [\5] or [\12]. */
	private static final String EXPRESSION = "\\[\\\\[0-9]{2}\\]|\\[\\\\[0-9]\\]";
	/** Emoticons f0..f71, 24 to a page. */
	private static final int EXPRESSION_PAGE = 24;

	/**
	 * The class or person id, depending on chatType; -1 when the extra is missing.
	 */
	private int dstId;
	private int chatType;
	private String className;
	private AppContext appContext;
	private DatabaseUtil mDatabaseUtil;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<ChatMessage> mDataArrays = new ArrayList<ChatMessage>();
	private ChatMsgViewAdapter mAdapter;
	private ListView mListView;
	private EditText mEditTextContent;
	private View mBtnRcd;
	private View rcChat_popup;
	private View expression;
	private SoundMeter mSensor;
	private ChatReceiver chatReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		appContext = (AppContext) getApplication();
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		dstId = getIntent().getIntExtra("dstId", -1);
		chatType = getIntent().getIntExtra("chatType", 0);
		className = getIntent().getStringExtra("className");
		mSensor = new SoundMeter(this);

		((TextView) findViewById(R.id.head_title)).setText(className);
		findViewById(R.id.head_left).setOnClickListener(this);
		View info = findViewById(R.id.head_right);
		info.setBackgroundResource(chatType == 0 ? R.drawable.qunliao : R.drawable.siliao);
		info.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.chatting_listview);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mBtnRcd = findViewById(R.id.btn_rcd);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		expression = findViewById(R.id.expression);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.voic_imgBtn).setOnClickListener(this);
		findViewById(R.id.biaoqin_imgBtn).setOnClickListener(this);
		mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press starts recording into a file named after the current milliseconds, such
				// as <millis>.amr, and the release stops it and sends the file. Returning true
				// keeps the gesture's later events, ACTION_UP included, coming here; other actions
				// change nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rcChat_popup.setVisibility(View.VISIBLE);
					mSensor.start(System.currentTimeMillis() + ".amr");
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					rcChat_popup.setVisibility(View.GONE);
					mSensor.stop();
					sendVoice(mSensor.getCurPlayFile());
				}
				return true;
			}
		});
		initExpression();

		// Loaded by dstId for both chat types.
		mDataArrays.addAll(mDatabaseUtil.queryMessageByclassId(dstId));
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, mDatabaseUtil);
		mListView.setAdapter(mAdapter);
		// Scrolls to the newest message, which is the last in the list.
		mListView.setSelection(mAdapter.getCount() - 1);

		chatReceiver = new ChatReceiver();
		// Four actions reach ChatReceiver: clearing the history, the loginExaminService action,
		// and a class being quit or dissolved.
		IntentFilter filter = new IntentFilter("ACTION_CAHT_MSG_CLEAR");
		filter.addAction("com.veldelin.loginExaminService.receiver");
		filter.addAction(IMApi.ACTION_CLASS_QUIT);
		filter.addAction(IMApi.ACTION_CLASS_DISSOLVE);
		registerReceiver(chatReceiver, filter);
		if (chatType == 0) {
			// the members give the rows their names and photos
			IMApi.queryMembers(dstId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Given dstId while resumed and -1 while paused.
		IMApi.setChatting(chatType, dstId);
		if (CoreService.getInstance() != null) {
			// Replaced on every resume and cleared in onPause, so only a chat on screen reloads on
			// new messages.
			CoreService.getInstance().setUpdateNewMSgComeListener(new UpdateNewMSgComeListener() {
				@Override
				public void updateTextView(String text) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reload();
						}
					});
				}
			});
		}
		reload();
		if (chatType == 0) {
			// Runs on every resume, for the class or for the contact, depending on chatType.
			mDatabaseUtil.clearCLassMsgCount(dstId, 0);
		} else {
			mDatabaseUtil.clearContactMsgCount(dstId, 0, 1);
		}
		sendBroadcast(new Intent("ACTION_IGNORE_MESSAGE"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		IMApi.setChatting(chatType, -1);
		if (CoreService.getInstance() != null) {
			CoreService.getInstance().setUpdateNewMSgComeListener(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(chatReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.head_right:
			if (chatType == 0) {
				startActivity(new Intent(this, ClassInfoActivity.class).putExtra("classId", dstId));
			} else {
				IntentUtils.enterPersonal(this, dstId);
			}
			break;
		case R.id.btn_send:
			send();
			break;
		case R.id.voic_imgBtn:
			// Toggles between the press-to-talk button and the text field, and swaps the mode
			// button's image to match.
			boolean voice = mBtnRcd.getVisibility() != View.VISIBLE;
			mBtnRcd.setVisibility(voice ? View.VISIBLE : View.GONE);
			mEditTextContent.setVisibility(voice ? View.GONE : View.VISIBLE);
			v.setBackgroundResource(voice ? R.drawable.chatting_setmode_keyboard_btn : R.drawable.chatting_setmode_voice_btn);
			break;
		case R.id.biaoqin_imgBtn:
			expression.setVisibility(expression.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** History from the database (after a new message came, or was cleared). */
	private void reload() {
		mDataArrays.clear();
		mDataArrays.addAll(mDatabaseUtil.queryMessageByclassId(dstId));
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void send() {
		final String content = mEditTextContent.getText().toString();
		// An empty input sends nothing; text made only of whitespace is still sent.
		if (content.length() == 0) {
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				IMApi.sendChat(IMProtocol.CHAT_TEXT, chatType, dstId, content);
			}
		});
		// The message is kept and shown at once, whatever the network call later does.
		sent(content, 0);
		mEditTextContent.setText("");
	}

	/** Uploads the recording, then sends its URL as a voice message. */
	private void sendVoice(final File file) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Upload and send both run on the pool thread, and only the result is shown back
				// on the UI thread. A null URL skips the send and shows a failure toast, so
				// nothing is stored.
				final String url = IMApi.uploadVoice(file);
				if (url != null) {
					IMApi.sendChat(IMProtocol.CHAT_VOICE, chatType, dstId, url);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url == null) {
							UIHelper.ToastMessage(ChatActivity.this, "语音发送失败");
						} else {
							sent(url, 3);
						}
					}
				});
			}
		});
	}

	/** Keeps an own message (a right-hand row) and moves the chat to the top of the recent contacts. */
	private void sent(String content, int type) {
		// Contact id and name are both the current user's, and the row is stored under dstId. type
		// is 0 for text and 3 for voice, as send and sendVoice pass it.
		CurrentUser user = appContext.getCurrentUserLocal();
		ChatMessage entity = new ChatMessage();
		entity.setAccount(user.getAccountId() + "");
		entity.setContactId(user.getAccountId() + "");
		entity.setContactName(user.getUsername());
		entity.setContactPhoto(IMApi.photo(user));
		entity.setChat_type(type);
		entity.setContent(content);
		// The time is kept as milliseconds in text form.
		entity.setDatetime(System.currentTimeMillis() + "");
		mDatabaseUtil.insertMessagByClassId(dstId, entity);
		mAdapter.addChatList(entity);
		mListView.setSelection(mAdapter.getCount() - 1);
		IMApi.updateContact(this, chatType, dstId, className, false);
	}

	/** The emoticon pages: a tap puts the code [\N] (shown as its image) into the input. */
	private void initExpression() {
		int[] grids = { R.layout.grid1, R.layout.grid2, R.layout.grid3 };
		final List<View> pages = new ArrayList<View>();
		for (int page = 0; page < grids.length; page++) {
			GridView grid = (GridView) getLayoutInflater().inflate(grids[page], null);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < EXPRESSION_PAGE; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				// Page 1, position 5 looks up f29. getIdentifier returns 0 for a drawable name
				// that does not exist, which leaves that cell without an image.
				item.put("image", getResources().getIdentifier("f" + (page * EXPRESSION_PAGE + i), "drawable", getPackageName()));
				items.add(item);
			}
			grid.setAdapter(new SimpleAdapter(this, items, R.layout.singleexpression, new String[] { "image" },
					new int[] { R.id.image }));
			// Copied per page so that each listener adds its own page's offset.
			final int first = page * EXPRESSION_PAGE;
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, position 5 on page 1 gives "[\29]", which ExpressionUtil turns
					// into its image at the cursor using the EXPRESSION pattern.
					String code = "[\\" + (first + position) + "]";
					mEditTextContent.getText().insert(mEditTextContent.getSelectionStart(),
							ExpressionUtil.getExpressionString(ChatActivity.this, code, EXPRESSION));
				}
			});
			pages.add(grid);
		}
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new CoursedetailPagerAdapter(pages));
	}

	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Quit and dissolve broadcasts close only a class chat, and only when success is true
			// and classId equals dstId; a person chat ignores them.
			String action = intent.getAction();
			// Empties only the screen's list; the database is not touched here.
			if ("ACTION_CAHT_MSG_CLEAR".equals(action)) {
				mDataArrays.clear();
				mAdapter.notifyDataSetChanged();
			} else if ("com.veldelin.loginExaminService.receiver".equals(action)) {
				// This action closes the chat whatever its type.
				finish();
			} else if (chatType == 0 && intent.getBooleanExtra("success", false)
					&& intent.getIntExtra("classId", 0) == dstId) {
				// the class was left or dissolved
				finish();
			}
		}
	}
}
