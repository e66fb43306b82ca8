/*
 * Drives the class-info and personal-info screens end to end under Robolectric. The app is logged
 * in as student 1001, and a second chat peer (id 1002) acts on the server alongside it. Each test
 * opens a chat screen through chat, then reaches its info screen through info, which clicks the
 * header's right button and builds whatever activity the chat started. The test then toggles
 * settings and checks the effect in the text that rows builds, in DatabaseUtil queries or through
 * the peer. Confirmation dialogs are answered by confirm, which must follow the click that showed
 * the dialog. Effects that arrive asynchronously are polled with waitFor rather than asserted at
 * once.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.veldelin.service.IMApi;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.message.ASClassRoom;
import com.veldelin.ui.message.ChatActivity;
import com.veldelin.ui.message.ClassInfoActivity;
import com.veldelin.ui.message.ClassMemberActivity;
import com.veldelin.ui.message.ClassNoticeActivity;
import com.veldelin.ui.message.PersonalInfo;
import com.veldelin.ui.message.RecommendActivity;
import com.veldelin.ui.message.db.DatabaseUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import www.ysedu.com.R;

/** Class info (members, pin, mute, clear, notice, recommend, quit, dissolve) and personal info. */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoTest extends ClassroomBase {

	/**
	 * setup drives the activity through create, start and resume before the instance is returned,
	 * so its views exist and accept clicks.
	 */
	private static Activity open(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * chatType is passed through as given: the tests use 0 for a class chat, and the private chat
	 * intent checked later carries 1.
	 */
	private static Activity chat(int id, String name, int type) {
		return open(ChatActivity.class, new Intent(app(), ChatActivity.class).putExtra("dstId", id)
				.putExtra("className", name).putExtra("chatType", type));
	}

	/**
	 * The chat's header button starts one of two info screens, and the component of the started
	 * intent picks which class to build: a private chat yields PersonalInfo, anything else
	 * ClassInfoActivity. started consumes that intent, so each call needs its own header click.
	 */
	private static Activity info(Activity chat) {
		chat.findViewById(R.id.head_right).performClick();
		Intent intent = started(chat);
		return open(intent.getComponent().getClassName().equals(PersonalInfo.class.getName()) ? PersonalInfo.class
				: ClassInfoActivity.class, intent);
	}

	/**
	 * Only the most recently shown dialog is reached, so this must run right after the click that
	 * opened the dialog.
	 */
	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
	}

	@Test
	public void classInfoListsMembersPinsMutesClearsAndShowsNoticeAndRecommend() throws Exception {
		login("student", "123456");
		final ChatPeer teacher = new ChatPeer(1002, "王老师");
		final int first = createInApp("一班");
		// Two classes are created so the recent-chats order and an unread badge on the other class
		// can be checked; createInApp returns the number read from the success page.
		final int classId = createInApp("二班");
		teacher.request(IMProtocol.JOIN_CLASS, first, null);
		teacher.request(IMProtocol.JOIN_CLASS, classId, null);
		final DatabaseUtil db = DatabaseUtil.getInstance(app());
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "好");
		waitFor("first", () -> db.queryMessageByclassId(classId).size() == 1);
		// The short pause keeps the two message times apart, so the recent list's expected order
		// below, with 一班's later message first, does not rest on a tie.
		Thread.sleep(5);
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, first, "早");
		waitFor("second", () -> db.queryMessageByclassId(first).size() == 1);
		final ASClassRoom room = classRoom();
		// With 二班's chat open, its recent row is expected without a badge while 一班 keeps (1).
		final Activity chat = chat(classId, "二班", 0);
		// Two members are expected: the creating student and the teacher peer who joined.
		waitFor("members known", () -> db.getAllMemberByClassId(classId).size() == 2);
		waitFor("recent", () -> rows(room, R.id.listview_contactsHistory).equals("一班(1);二班;"));
		final Activity info = info(chat);
		assertEquals("班级号:" + classId, text(info, R.id.classnumber));
		assertEquals("二班", text(info, R.id.classname));
		// The creator sees the dissolve label on this button; the second test shows that a joined
		// member sees the quit label instead.
		assertEquals("解散班级", text(info, R.id.tuichu));

		info.findViewById(R.id.chengyuan).performClick();
		// The members screen starts only once its data has arrived, so the wait peeks at the next
		// started activity, which leaves the intent in place for started to take.
		waitFor("members", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(info).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(ClassMemberActivity.class.getName());
			}
		});
		Activity members = open(ClassMemberActivity.class, started(info));
		ListView list = (ListView) members.findViewById(R.id.classmember);
		// The adapter counts three rows while the title counts two members. Row 1, the creator,
		// shows the admin view, and row 2 is the teacher.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("学员小明", text(list.getAdapter().getView(1, null, list), R.id.username));
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.admin).getVisibility());
		assertEquals("王老师", text(list.getAdapter().getView(2, null, list), R.id.username));
		assertEquals("班级成员(2)", text(members, R.id.head_title));

		((CheckBox) info.findViewById(R.id.cb_zhiding)).setChecked(true);
		// Pinning moves 二班 above 一班 in the recent list, even though 一班 holds the newer message.
		waitFor("pinned", () -> rows(room, R.id.listview_contactsHistory).equals("二班;一班(1);"));
		((CheckBox) info.findViewById(R.id.cb_pingbi)).setChecked(true);
		// Muting shows the row's message_forbided view, which rows renders as [静], in both the
		// class list and the recent list.
		waitFor("muted", () -> rows(room, R.id.listview_classlist).contains("二班[静]")
				&& rows(room, R.id.listview_contactsHistory).equals("二班[静];一班(1);"));

		// an info screen of another class opened since leaves this screen its own class
		info(chat(first, "一班", 0));
		// The clear still targets this screen's class, 二班: afterwards only 二班's messages are gone
		// and 一班's single message remains.
		info.findViewById(R.id.qingkong).performClick();
		confirm();
		// The open chat screen's list empties as well, not just the stored messages.
		waitFor("cleared", () -> ((ListView) chat.findViewById(R.id.chatting_listview)).getAdapter().getCount() == 0);
		assertEquals(0, DatabaseUtil.getInstance(app()).queryMessageByclassId(classId).size());
		assertEquals(1, db.queryMessageByclassId(first).size());

		info.findViewById(R.id.notice_layout).performClick();
		Intent notice = started(info);
		assertEquals(ClassNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(classId, notice.getIntExtra("classId", 0));
		// The notice screen's back label names the class-info screen it came from.
		assertEquals("班级信息", text(open(ClassNoticeActivity.class, notice), R.id.head_left));

		info.findViewById(R.id.tuijian).performClick();
		RecommendActivity recommend = (RecommendActivity) open(RecommendActivity.class, started(info));
		assertTrue(recommend.findViewById(R.id.tuijian_list) != null);
		// The header's right button switches the recommend screen to search; idling the main
		// looper runs the posted work before the search field and title are checked.
		recommend.findViewById(R.id.head_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(recommend.findViewById(R.id.search_et_search) != null);
		assertEquals("推荐搜索", text(recommend, R.id.head_title));

		// a member who left is gone from the members the next query stores
		waitFor("一班's members", () -> db.getAllMemberByClassId(first).size() == 2);
		// The teacher leaves 一班, but the stored member count only drops from 2 to 1 after a new 一班
		// chat screen queries the members again.
		teacher.request(IMProtocol.QUIT_CLASS, first, null);
		chat(first, "一班", 0);
		waitFor("the member gone", () -> db.getAllMemberByClassId(first).size() == 1);
		teacher.close();
	}

	@Test
	public void memberQuitsAndAdminDissolves() throws Exception {
		login("student", "123456");
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		// The class is created by the teacher on the server, so the student joins it as a plain
		// member; dwID in the reply's basInfo is the class number.
		int theirs = teacher.request(IMProtocol.CREATE_CLASS, 0, "化学班").basInfo.dwID;
		joinInApp(theirs + "");
		int mine = createInApp("生物班");
		teacher.request(IMProtocol.JOIN_CLASS, mine, null);
		final ASClassRoom room = classRoom();
		waitFor("listed", () -> rows(room, R.id.listview_classlist).equals("生物班;化学班;"));

		final Activity quitInfo = info(chat(theirs, "化学班", 0));
		// A member who is not the creator is offered quitting.
		assertEquals("退出班级", text(quitInfo, R.id.tuichu));
		quitInfo.findViewById(R.id.tuichu).performClick();
		confirm();
		// Quitting finishes the info screen and drops the class from the list, and the server then
		// counts one member, the teacher.
		waitFor("quit", () -> quitInfo.isFinishing() && rows(room, R.id.listview_classlist).equals("生物班;"));
		assertEquals(1, teacher.request(IMProtocol.MEMBERS, theirs, null).basInfo.nTotalNum);

		final Activity mineChat = chat(mine, "生物班", 0);
		final Activity dissolveInfo = info(mineChat);
		dissolveInfo.findViewById(R.id.tuichu).performClick();
		confirm();
		// The peer takes the next dissolve packet it received, and reads a 4-byte int at offset 24
		// in ByteBuffer's default big-endian order; this int must equal the dissolved class
		// number.
		assertEquals(mine, java.nio.ByteBuffer.wrap(teacher.next(IMProtocol.DISSOLVE_CLASS), 24, 4).getInt());
		// Dissolving finishes both the info screen and the chat screen beneath it, and empties the
		// class list.
		waitFor("dissolved", () -> dissolveInfo.isFinishing() && mineChat.isFinishing()
				&& rows(room, R.id.listview_classlist).isEmpty());
		// The server no longer knows the class and answers the members request with NO_CLASS.
		assertEquals(IMProtocol.NO_CLASS, teacher.request(IMProtocol.MEMBERS, mine, null).header.nResult);

		// with the chat connection gone no members come: the wait ends with a notice
		int third = teacher.request(IMProtocol.CREATE_CLASS, 0, "地理班").basInfo.dwID;
		final Activity join = joinInApp(third + "");
		waitFor("joined", () -> join.isFinishing());
		// Closing IMApi after the join drops the chat connection, so the members click gets no
		// answer; the wait then ends in the failure toast, and the latest dialog is not left
		// showing.
		IMApi.close();
		// The info screen is opened directly, with only the classId extra.
		Activity offline = open(ClassInfoActivity.class, new Intent(app(), ClassInfoActivity.class).putExtra("classId", third));
		offline.findViewById(R.id.chengyuan).performClick();
		waitForToast("加载失败，请重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		teacher.close();
	}

	@Test
	public void personalInfoFromAMemberOrAChatRowPinsMutesAndClears() throws Exception {
		login("student", "123456");
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		int classId = createInApp("三班");
		teacher.request(IMProtocol.JOIN_CLASS, classId, null);
		final DatabaseUtil db = DatabaseUtil.getInstance(app());
		// a chat row's photo opens the private chat, whose header opens the person
		final Activity classChat = chat(classId, "三班", 0);
		// The teacher's member record is stored before any message arrives.
		waitFor("member names", () -> db.queryMemberby(1002) != null);
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "大家好");
		// A TO_PERSON message to 1001 reaches the student privately and creates the stored contact
		// for 1002.
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_PERSON, 1001, "私聊");
		waitFor("messages", () -> db.queryContactbyContactId(1002) != null && db.queryMessageByclassId(classId).size() == 1);
		// Leaving and reopening gives a fresh class chat whose list holds the teacher's message at
		// row 0.
		classChat.findViewById(R.id.head_left).performClick();
		Activity again = chat(classId, "三班", 0);
		ListView lv = (ListView) again.findViewById(R.id.chatting_listview);
		// The sender photo on a class message row opens a private chat with dstId 1002, chatType 1
		// and the sender's name as className.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_userhead).performClick();
		Intent toPerson = started(again);
		assertEquals(1002, toPerson.getIntExtra("dstId", 0));
		assertEquals(1, toPerson.getIntExtra("chatType", 0));
		assertEquals("王老师", toPerson.getStringExtra("className"));

		Activity privateChat = open(ChatActivity.class, toPerson);
		assertEquals(1, ((ListView) privateChat.findViewById(R.id.chatting_listview)).getAdapter().getCount());
		Activity person = info(privateChat);
		assertEquals("王老师", text(person, R.id.username));
		((CheckBox) person.findViewById(R.id.cb_zhiding)).setChecked(true);
		// Pin and mute take effect in the stored contact at once, with no wait: isFront becomes
		// the string "1", and isForbided becomes 1 and returns to 0 when unchecked.
		assertEquals("1", db.queryContactbyContactId(1002).getIsFront());
		((CheckBox) person.findViewById(R.id.cb_pingbi)).setChecked(true);
		assertEquals(1, db.queryContactbyContactId(1002).getIsForbided());
		((CheckBox) person.findViewById(R.id.cb_pingbi)).setChecked(false);
		assertEquals(0, db.queryContactbyContactId(1002).getIsForbided());
		person.findViewById(R.id.qingkong).performClick();
		confirm();
		// Idling runs the clear's posted work before both the stored messages under 1002 and the
		// open private chat's list are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, db.queryMessageByclassId(1002).size());
		assertEquals(0, ((ListView) privateChat.findViewById(R.id.chatting_listview)).getAdapter().getCount());
		// Clearing keeps the personal info screen open.
		assertFalse(person.isFinishing());
		teacher.close();
	}
}
