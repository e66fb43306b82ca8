/*
 * Runs chat scenarios between the app and a ChatPeer that signs in over a raw socket as teacher
 * 1002. Each chat test first logs the app in, runs the CoreService it started, creates a class in
 * the app and has the teacher join it; login, createInApp, waitFor and app are called unqualified
 * and so come from ClassroomBase. Messages are then sent both ways and checked in the chat list,
 * the message database, the peer's received packets and unread counts. The last test calls
 * SendMessageHelper's split and join directly, with no service or screen.
 */
package com.veldelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.service.CoreService;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.domain.MsgHeader;
import com.veldelin.ui.domain.SendMsgStruct;
import com.veldelin.ui.domain.SimpleFont;
import com.veldelin.ui.message.ChatActivity;
import com.veldelin.ui.message.PlayBubble;
import com.veldelin.ui.message.SendMessageHelper;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.DatabaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import struct.JavaStruct;
import www.ysedu.com.R;

/** Chatting in a class: text with emoticons, voice, history, unread counts and long messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ClassroomBase {

	/**
	 * Builds ChatActivity for a class chat (chatType 0) and takes it through setup, so the screen
	 * is created, started and resumed.
	 */
	private static ActivityController<ChatActivity> chat(int classId, String name) {
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("dstId", classId).putExtra("className", name)
				.putExtra("chatType", 0);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.chatting_listview);
	}

	/**
	 * Asks the adapter for a fresh row with no recycled view, so rows can be read without laying
	 * out the list.
	 */
	private static View row(Activity chat, int i) {
		ListView lv = list(chat);
		return lv.getAdapter().getView(i, null, lv);
	}

	private ServiceController<CoreService> service;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** The app, logged in (its chat service running), created a class; the teacher joined it. */
	private int classWithTeacher(ChatPeer teacher, String name) throws Exception {
		login("student", "123456");
		// Robolectric records started services without running them, so the test takes the
		// CoreService intent that login started and drives the service itself.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
		int classId = createInApp(name);
		// The server's nResult must be OK, or the teacher would not be a member and would not get
		// class messages.
		assertEquals(IMProtocol.OK, teacher.request(IMProtocol.JOIN_CLASS, classId, null).header.nResult);
		return classId;
	}

	@Test
	public void textWithEmoticonsGoesBothWaysAndHistoryAndUnreadCountsAreKept() throws Exception {
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		final int classId = classWithTeacher(teacher, "聊天班");
		final DatabaseUtil db = DatabaseUtil.getInstance(app());

		// Sent while no chat screen is open, so the message can only raise the class's unread
		// count in the database.
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "大家好[\\5]");
		waitFor("unread", () -> db.queryClassMsgCount(classId) == 1);

		final ActivityController<ChatActivity> controller = chat(classId, "聊天班");
		final ChatActivity chat = controller.get();
		// Opening the chat resets the class's unread count to 0.
		assertEquals(0, db.queryClassMsgCount(classId));
		assertEquals(1, list(chat).getAdapter().getCount());
		TextView got = (TextView) row(chat, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("大家好[\\5]", got.getText().toString());
		// The text stays as sent, but the emoticon code is shown by one ImageSpan.
		assertEquals(1, ((Spanned) got.getText()).getSpans(0, got.length(), ImageSpan.class).length);

		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("好的");
		// The cursor goes at the end of "好的", so the chosen emoticon's code is inserted after it.
		input.setSelection(2);
		chat.findViewById(R.id.biaoqin_imgBtn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.expression).getVisibility());
		View decor = chat.getWindow().getDecorView();
		// The grid has no children until it is laid out; measuring and laying out the decor at 480
		// by 800 lets getChildAt(3) find a cell.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		GridView page = (GridView) chat.findViewById(R.id.gridView1);
		page.performItemClick(page.getChildAt(3), 3, 3);
		chat.findViewById(R.id.btn_send).performClick();
		byte[] heard = teacher.next(IMProtocol.CHAT_TEXT);
		MsgHeader h = ChatPeer.header(heard);
		// The teacher gets the text with the inserted code; the sender is the app's account 1001,
		// the target is the class, and the input box is cleared.
		assertEquals("好的[\\3]", ChatPeer.text(heard));
		assertEquals(1001, h.srcdwID);
		assertEquals(classId, h.dstdwID);
		assertEquals("", input.getText().toString());

		// a message while the chat is open shows at once and is not counted
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "再见");
		// Three rows: the teacher's first message, the app's reply and this one.
		waitFor("live message", () -> list(chat).getAdapter().getCount() == 3);
		assertEquals(0, db.queryClassMsgCount(classId));

		controller.pause().stop().destroy();
		// A new screen for the same class reloads all three messages from the database in the
		// order they came.
		ChatActivity again = chat(classId, "聊天班").get();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			texts.add(((TextView) row(again, i).findViewById(R.id.tv_chatcontent)).getText().toString());
		}
		assertEquals("[大家好[\\5], 好的[\\3], 再见]", texts.toString());
		teacher.close();
	}

	@Test
	public void voiceIsRecordedUploadedSentAndPlayedByTheOtherMember() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		int classId = classWithTeacher(teacher, "语音班");
		final ChatActivity chat = chat(classId, "语音班").get();

		chat.findViewById(R.id.voic_imgBtn).performClick();
		View talk = chat.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, talk.getVisibility());
		long t = SystemClock.uptimeMillis();
		// Pressing the talk button starts recording, shows the recording popup and creates one
		// file under Chat/RecordFiles.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rcChat_popup).getVisibility());
		File[] recorded = new File(Environment.getExternalStorageDirectory(), "Chat/RecordFiles").listFiles();
		assertEquals(1, recorded.length);
		// Known bytes are written over the recording, so the upload can be compared byte for byte.
		byte[] voice = "#!AMR\n voice".getBytes("UTF-8");
		OutputStream out = new FileOutputStream(recorded[0]);
		out.write(voice);
		out.close();
		// Releasing two seconds later ends the recording; the app uploads the file and sends its
		// URL to the class as a voice message.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 0, 0, 0));

		String url = ChatPeer.text(teacher.next(IMProtocol.CHAT_VOICE));
		assertArrayEquals(voice, fetch(url));
		waitFor("own voice row", () -> list(chat).getAdapter().getCount() == 1);

		// the teacher's voice message plays on the app
		teacher.say(IMProtocol.CHAT_VOICE, IMProtocol.TO_CLASS, classId, url);
		waitFor("voice row", () -> {
			List<ChatMessage> all = DatabaseUtil.getInstance(app()).queryMessageByclassId(classId);
			return all.size() == 2 && all.get(1).getChat_type() == 3;
		});
		// Every data source is given a 3000 ms length, so ShadowMediaPlayer accepts the voice URL
		// when the bubble starts playing it.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Keeps each MediaPlayer the app creates, so the test can check it plays and is then
		// ended.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		waitFor("shown", () -> list(chat).getAdapter().getCount() == 2);
		View bubble = row(chat, 1).findViewById(R.id.mic_view);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// A voice row shows the play bubble and hides the text view.
		assertEquals(View.GONE, row(chat, 1).findViewById(R.id.tv_chatcontent).getVisibility());
		bubble.performClick();
		waitFor("playing", () -> players.size() == 1 && players.get(0).isPlaying());
		assertEquals(url, ((PlayBubble) bubble).getUrl());
		// A second click while playing stops the player and releases it, leaving it in END.
		bubble.performClick();
		assertTrue(shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);

		// with the storage gone nothing is recorded, and the last voice is not sent again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 0, 0, 0));
		// Without storage the recording cannot start, so releasing shows "语音发送失败" instead of
		// sending the previous voice again.
		waitFor("refused", () -> "语音发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// Storage is marked as mounted again before the test ends.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		teacher.close();
	}

	@Test
	public void longMessagesAreSplitAndJoinedAndMutedClassesCountNothing() throws Exception {
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		final int classId = classWithTeacher(teacher, "长文班");
		StringBuilder s = new StringBuilder();
		// Each round appends "第", the index and "句。", for example "第0句。" in 4 characters, until
		// the text reaches 1500, so it is long enough to be split.
		for (int i = 0; s.length() < 1500; i++) {
			s.append("第").append(i).append("句。");
		}
		final String text = s.toString();
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, text);
		final DatabaseUtil db = DatabaseUtil.getInstance(app());
		waitFor("stored", () -> db.queryMessageByclassId(classId).size() == 1);
		// The teacher's pieces are joined back and stored as one message equal to the whole text.
		assertEquals(text, db.queryMessageByclassId(classId).get(0).getContent());

		ActivityController<ChatActivity> controller = chat(classId, "长文班");
		((EditText) controller.get().findViewById(R.id.et_sendmessage)).setText(text);
		controller.get().findViewById(R.id.btn_send).performClick();
		byte[] first = teacher.next(IMProtocol.CHAT_TEXT);
		// The app's own send of the same text goes out in more than one piece.
		assertTrue(ChatPeer.header(first).nTotalPackNum > 1);
		controller.pause().stop().destroy();

		db.updateClassIgnoreMsg(classId, 1);
		db.updateContactIsIgonreMessage(classId, 1, 0);
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "静音中");
		// Three stored: the long message received, the long message sent and this one; the class
		// is muted, so its notify count stays 0.
		waitFor("stored", () -> db.queryMessageByclassId(classId).size() == 3);
		assertEquals(0, db.getAllContact().get(0).getNotifyCount());
		teacher.close();
	}

	@Test
	public void splitPiecesKeepTheirFontBytesAndAreJoinedInAnyOrder() throws Exception {
		// 2000 'a' characters are enough to make exactly two pieces.
		String text = new String(new char[2000]).replace('\0', 'a');
		byte[] txt = IMProtocol.bytes(text);
		SendMsgStruct m = new SendMsgStruct();
		m.header = IMProtocol.header(IMProtocol.CHAT_TEXT, txt.length + 18, IMProtocol.OK, 1003, 1001);
		m.font = new SimpleFont();
		// Distinct font bytes, so the check can tell they were copied into each piece rather than
		// zeroed.
		byte[] font = { 0, 12, 1, 2, 3, 4, 5, 6 };
		byte[] packet = ChatPeer.cat(ChatPeer.cat(JavaStruct.pack(m), font), new byte[] { (byte) (txt.length >> 8), (byte) txt.length });
		List<byte[]> parts = SendMessageHelper.splitBytes(ChatPeer.cat(packet, txt));
		assertEquals(2, parts.size());
		for (byte[] part : parts) {
			// Each piece repeats the packet's 8 font bytes at offsets 32 to 39, where the whole
			// packet has them.
			assertArrayEquals(font, Arrays.copyOfRange(part, 32, 40));
		}
		// the second piece comes first
		assertNull(SendMessageHelper.getSerbytes(parts.get(1)));
		assertEquals(text, ChatPeer.text(SendMessageHelper.getSerbytes(parts.get(0))));
		// Once a message is joined, its waiting pieces are removed from the shared map.
		assertTrue(SendMessageHelper.hashMap.isEmpty());
	}

	private static byte[] fetch(String url) throws Exception {
		// Downloads the uploaded voice file over plain HTTP and returns its whole body, for
		// comparison with the recorded bytes.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			b.write(buf, 0, n);
		}
		in.close();
		return b.toByteArray();
	}
}
