/*
 * Exercises the classroom screen and the create and join screens, logged in as student 1001
 * against the chat server that ClassroomBase starts. A second peer (1002) creates, joins and
 * messages classes from the server side. Results are read from the list text that rows builds,
 * from toasts, and from the intents and services Robolectric's shadows record. The last test stops
 * the shared chat server to make a sign-in fail, and reassigns a new one in finally because the
 * later tests use the static chat field.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veldelin.service.CoreService;
import com.veldelin.service.OnlineService;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.domain.Msg_InfoEx;
import com.veldelin.ui.message.ASClassRoom;
import com.veldelin.ui.message.ChatActivity;
import com.veldelin.ui.message.CreateClassFragmentActivity;
import com.veldelin.ui.message.db.DatabaseUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chat.ChatServer;
import www.ysedu.com.R;

/** The classroom screen, creating and joining classes, and a failed or ended chat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest extends ClassroomBase {

	@Test
	public void classroomListsClassesAndRecentChatsWithUnreadBadges() throws Exception {
		login("student", "123456");
		final ASClassRoom room = classRoom();
		AppHost.waitFor("lists", () -> true);
		// With no class joined and no chat yet, both placeholder notes show.
		assertEquals(View.VISIBLE, room.findViewById(R.id.not_contacts_note).getVisibility());
		assertEquals(View.VISIBLE, room.findViewById(R.id.not_join_class_note).getVisibility());

		ChatPeer teacher = new ChatPeer(1002, "王老师");
		int classId = teacher.request(IMProtocol.CREATE_CLASS, 0, "英语班").basInfo.dwID;
		joinInApp(classId + "");
		waitFor("joined", () -> rows(room, R.id.listview_classlist).equals("英语班;"));
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "第一条");
		teacher.say(IMProtocol.CHAT_TEXT, IMProtocol.TO_CLASS, classId, "第二条");
		// queryClassMsgCount reaches 2 once both messages are stored; a second classroom screen is
		// then built so its lists load with the counts.
		waitFor("stored", () -> DatabaseUtil.getInstance(app()).queryClassMsgCount(classId) == 2);
		final ASClassRoom again = classRoom();
		// Both the class list and the recent list carry the unread badge (2).
		waitFor("badges", () -> rows(again, R.id.listview_classlist).equals("英语班(2);")
				&& rows(again, R.id.listview_contactsHistory).equals("英语班(2);"));
		assertEquals(View.GONE, again.findViewById(R.id.not_contacts_note).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.not_join_class_note).getVisibility());
		teacher.close();
	}

	@Test
	public void createClassNamesItOnTheServerAndShowsItsNumber() throws Exception {
		login("student", "123456");
		// the app's login started the chat services
		assertEquals(CoreService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(OnlineService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		ASClassRoom room = classRoom();
		room.findViewById(R.id.create_class_btn).performClick();
		assertEquals(CreateClassFragmentActivity.class.getName(), started(room).getComponent().getClassName());

		// a rotation makes the screen again, with its form
		Activity form = Robolectric.buildActivity(CreateClassFragmentActivity.class).setup().recreate().get();
		((EditText) form.findViewById(R.id.ed_create_class_name)).setText("  ");
		form.findViewById(R.id.create_class_finish_btn).performClick();
		// A name of spaces only is refused with the empty-name toast.
		assertEquals("班级名不能为空", ShadowToast.getTextOfLatestToast());

		int classId = createInApp("软件一班");
		waitFor("listed", () -> rows(room, R.id.listview_classlist).equals("软件一班;"));
		// the creator is its only member and admin
		assertEquals(1, DatabaseUtil.queryMemberIsAuthority(classId, 1001));
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		// The peer's join reply names 1001 as creator, so the server recorded the student.
		Msg_InfoEx joined = teacher.request(IMProtocol.JOIN_CLASS, classId, null);
		assertEquals(IMProtocol.OK, joined.header.nResult);
		assertEquals(1001, joined.basInfo.nCreator);
		teacher.close();
	}

	@Test
	public void joinClassByNumberRefusesWrongNumbersAndSaysWhenAlreadyJoined() throws Exception {
		login("student", "123456");
		ASClassRoom room = classRoom();
		ChatPeer teacher = new ChatPeer(1002, "王老师");
		int classId = teacher.request(IMProtocol.CREATE_CLASS, 0, "数学班").basInfo.dwID;

		// A leading zero is refused at once, with no wait.
		final Activity join = joinInApp("0" + classId);
		assertEquals("班级号输入有误", ShadowToast.getTextOfLatestToast());
		// The field keeps only the first 9 of the 12 digits typed, and that 9-digit number is then
		// not found on the server.
		tapJoin(join, "123456789012");
		assertEquals("123456789", text(join, R.id.ed_join_class_name));
		waitForToast("该班级不存在");
		tapJoin(join, "");
		assertEquals("班级号不能为空", ShadowToast.getTextOfLatestToast());
		tapJoin(join, "99999");
		waitForToast("该班级不存在");

		tapJoin(join, classId + "");
		// A successful join shows the class name in its toast and finishes the join screen.
		waitForToast("加入班级成功:==>数学班");
		assertTrue(join.isFinishing());
		waitFor("listed", () -> rows(room, R.id.listview_classlist).equals("数学班;"));
		// A second join is refused at once, and the server still counts 2 members, the teacher and
		// the student.
		joinInApp(classId + "");
		assertEquals("您已加入此班级", ShadowToast.getTextOfLatestToast());
		assertEquals(2, teacher.request(IMProtocol.MEMBERS, classId, null).basInfo.nTotalNum);
		teacher.close();
	}

	@Test
	public void failedSignInIsShownAndClearsTheListsAndLogoutClosesTheClassScreens() throws Exception {
		login("student", "123456");
		int classId = createInApp("物理班");
		final ASClassRoom room = classRoom();
		waitFor("listed", () -> rows(room, R.id.listview_classlist).equals("物理班;"));
		// The chat opens without a chatType extra, and its header then leads to the class info
		// screen.
		Activity screen = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app(), ChatActivity.class).putExtra("dstId", classId).putExtra("className", "物理班")).setup().get();
		screen.findViewById(R.id.head_right).performClick();
		Activity info = Robolectric.buildActivity(com.veldelin.ui.message.ClassInfoActivity.class, started(screen)).setup().get();

		// the chat server is gone: the next sign-in fails
		chat.stop();
		try {
			login("student", "123456");
			// A failed sign-in empties the class list and sets isErrorLogin; the create button
			// then shows the network toast and starts nothing.
			waitFor("lists cleared", () -> rows(room, R.id.listview_classlist).isEmpty());
			assertTrue(app().isErrorLogin());
			room.findViewById(R.id.create_class_btn).performClick();
			assertEquals("网络异常，班级教室登录失败，暂不可用", ShadowToast.getTextOfLatestToast());
			assertNull(started(room));
		} finally {
			// A new server goes into the static field even if an assertion fails, so the re-login
			// below and later tests find one.
			chat = ChatServer.start();
		}
		login("student", "123456");
		waitFor("signed in, the lists again", () -> !app().isErrorLogin() && rows(room, R.id.listview_classlist).equals("物理班;"));

		// logout (as the study centre and the session check do)
		app().cleanLoginInfo();
		// After cleanLoginInfo, this broadcast finishes both open class screens, the chat and its
		// info.
		app().sendBroadcast(new Intent("com.veldelin.loginExaminService.receiver"));
		waitFor("closed", () -> info.isFinishing() && screen.isFinishing());
	}
}
