package com.veldelin.service;

import android.content.Context;
import android.content.Intent;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.ui.domain.CClass;
import com.veldelin.ui.domain.ClassBasInfo;
import com.veldelin.ui.domain.IMProtocol;
import com.veldelin.ui.domain.IM_Signin;
import com.veldelin.ui.domain.MsgHeader;
import com.veldelin.ui.domain.Msg_InfoEx;
import com.veldelin.ui.domain.SendMsgStruct;
import com.veldelin.ui.domain.SimpleFont;
import com.veldelin.ui.domain.UserBasicInfo;
import com.veldelin.ui.message.SendMessageHelper;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.ClassCreate;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.ContactsEntity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.ByteUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

import struct.JavaStruct;

/**
 * The classroom chat client: one socket to the chat server (SendMessageHelper's host and port),
 * sign-in, class requests, chat messages out, and a reader that stores what comes in and tells the
 * screens (broadcasts, CoreService for the open chat, a notification otherwise).
 */
public class IMApi {

	/** Answers to class requests, with extras "success" and "classId" (join: "className"). */
	public static final String ACTION_CREATE_CLASS_RESULT = "ACTION_CREATE_CLASS_RESULT";
	public static final String ACTION_JOIN_CLASS_RESULT = "ACTION_JOIN_CLASS_RESULT";
	public static final String ACTION_CLASS_QUIT = "ACTION_CLASS_QUIT";
	public static final String ACTION_CLASS_DISSOLVE = "ACTION_CLASS_DISSOLVE";
	/** Sent to NotificationBroadCast for a message whose chat is not open. */
	public static final String ACTION_MESSAGE_NOTIFY = "ACTION_MESSAGE_NOTIFY";
	/** Where recorded voice messages go (course site); answers {"url":...}. */
	public static final String VOICE_UPLOAD = "http://www.coursehub.example/chatVoice.do?action=upload";

	private static Socket socket;
	private static DataOutputStream out;
	private static short seq;
	/** The chat ChatActivity shows (chatType, dstId); id -1 when none. */
	private static int chattingType;
	private static int chattingId = -1;

	private static AppContext app() {
		return (AppContext) AppContext.context;
	}

	/** Connects to the chat server and starts the reader; a failure counts as a failed sign-in. */
	public void startSocket() {
		close();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(SendMessageHelper.getHostIp(), SendMessageHelper.PORT), 10000);
			synchronized (IMApi.class) {
				socket = s;
				out = new DataOutputStream(s.getOutputStream());
			}
			final Socket reading = s;
			new Thread(new Runnable() {
				@Override
				public void run() {
					read(reading);
				}
			}, "IMApi").start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Signs the current user in (IM_Signin); false when there is no connection or user. */
	public boolean joinSystem() {
		CurrentUser user = app().getCurrentUserLocal();
		if (socket == null || user == null) {
			loginFailed();
			return false;
		}
		byte[] name = IMProtocol.text(user.getUsername());
		byte[] photo = IMProtocol.text(photo(user));
		IM_Signin signin = new IM_Signin();
		signin.header = IMProtocol.header(IMProtocol.SIGNIN, 9 + name.length + photo.length, IMProtocol.OK,
				user.getAccountId(), 0);
		signin.basicInfo = new UserBasicInfo();
		signin.basicInfo.mID_dwID = user.getAccountId();
		signin.basicInfo.nSignDevType = 2;
		try {
			send(ByteUtil.byteMerger(ByteUtil.byteMerger(JavaStruct.pack(signin), name), photo));
		} catch (Exception e) {
			loginFailed();
			return false;
		}
		return true;
	}

	/** Asks the server for a new class; the answer comes as ACTION_CREATE_CLASS_RESULT. */
	public static void createClass(String classroomName) {
		classRequest(IMProtocol.CREATE_CLASS, 0, IMProtocol.text(classroomName));
	}

	/** Asks to join a class; the answer comes as ACTION_JOIN_CLASS_RESULT. */
	public static void joinClass(int classId) {
		classRequest(IMProtocol.JOIN_CLASS, classId, new byte[0]);
	}

	/** Asks for a class's members; they are stored in TCLASSMEMBER when they come. */
	public static void queryMembers(int classId) {
		classRequest(IMProtocol.MEMBERS, classId, new byte[0]);
	}

	public static void quitClass(int classId) {
		classRequest(IMProtocol.QUIT_CLASS, classId, new byte[0]);
	}

	public static void dissolveClass(int classId) {
		classRequest(IMProtocol.DISSOLVE_CLASS, classId, new byte[0]);
	}

	private static void classRequest(short type, int classId, byte[] extra) {
		CurrentUser user = app().getCurrentUserLocal();
		CClass req = new CClass();
		req.header = IMProtocol.header(type, 4 + extra.length, IMProtocol.OK, user == null ? 0 : user.getAccountId(), 0);
		req.basInfo = new ClassBasInfo();
		req.basInfo.dwID = classId;
		try {
			final byte[] packet = ByteUtil.byteMerger(JavaStruct.pack(req), extra);
			// the screens ask from the main thread, where the socket may not be written
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					send(packet);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a chat message (CHAT_TEXT or CHAT_VOICE) to a class (chatType 0) or a person (1), split
	 * into packets by SendMessageHelper.
	 */
	public static void sendChat(short type, int chatType, int dstId, String text) {
		byte[] txt = IMProtocol.bytes(text);
		SendMsgStruct msg = new SendMsgStruct();
		msg.header = IMProtocol.header(type, txt.length + 18, IMProtocol.OK, app().getCurrentUserLocal().getAccountId(),
				dstId);
		msg.header.nSubtype = (short) chatType;
		msg.header.nSeq = ++seq;
		msg.font = new SimpleFont();
		try {
			byte[] length = new byte[] { ByteUtil.inttoByte(txt.length, 2)[1], ByteUtil.inttoByte(txt.length, 2)[0] };
			byte[] packet = ByteUtil.byteMerger(ByteUtil.byteMerger(JavaStruct.pack(msg), new byte[8]), length);
			for (byte[] part : SendMessageHelper.splitBytes(ByteUtil.byteMerger(packet, txt))) {
				send(part);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Uploads a recorded voice file to the course site; its URL, or null. */
	public static String uploadVoice(File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(VOICE_UPLOAD).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "audio/amr");
			OutputStream os = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			in.close();
			os.close();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream answer = conn.getInputStream();
			while ((n = answer.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			answer.close();
			return new JSONObject(body.toString("UTF-8")).getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Tells the client which chat is on screen (id -1: none), so its messages are not counted unread. */
	public static void setChatting(int chatType, int id) {
		chattingType = chatType;
		chattingId = id;
	}

	/** Ends the chat session (logout). */
	public static synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
			out = null;
		}
	}

	private static synchronized void send(byte[] packet) {
		SendMessageHelper.sendMessage(app(), out, socket, packet);
	}

	/** The photo path after "accountphoto/", as the member table keeps it. */
	public static String photo(CurrentUser user) {
		String url = user.getPhotoUrl();
		return url == null || !url.contains("accountphoto/") ? "" : url.split("accountphoto/")[1];
	}

	private static void loginFailed() {
		app().setErrorLogin(true);
		app().sendBroadcast(new Intent("ErrorLogin"));
	}

	/** Reads packets (header, then nPayloadLen bytes), joins split ones and handles them. */
	private static void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] whole = SendMessageHelper.getSerbytes(IMProtocol.readPacket(in, new MsgHeader()));
				if (whole != null) {
					handle(whole);
				}
			}
		} catch (Exception e) {
			// the connection ended
		}
	}

	private static void handle(byte[] p) throws Exception {
		MsgHeader h = new MsgHeader();
		JavaStruct.unpack(h, p);
		AppContext ac = app();
		boolean ok = h.nResult == IMProtocol.OK;
		if (h.nType == IMProtocol.SIGNIN) {
			if (ok) {
				ac.setErrorLogin(false);
				UIHelper.sendBroadcastUpdate(ac);
			} else {
				loginFailed();
			}
			return;
		}
		if (h.nType == IMProtocol.CHAT_TEXT || h.nType == IMProtocol.CHAT_VOICE) {
			received(ac, h, IMProtocol.string(p, IMProtocol.CHAT_TEXT_OFFSET, p.length - IMProtocol.CHAT_TEXT_OFFSET));
			return;
		}
		Msg_InfoEx info = new Msg_InfoEx();
		JavaStruct.unpack(info, p);
		int classId = info.basInfo.dwID;
		Intent intent = null;
		switch (h.nType) {
		case IMProtocol.CREATE_CLASS:
			intent = new Intent(ACTION_CREATE_CLASS_RESULT);
			break;
		case IMProtocol.JOIN_CLASS:
			intent = new Intent(ACTION_JOIN_CLASS_RESULT);
			if (ok) {
				intent.putExtra("className", IMProtocol.text(p, 40));
			}
			break;
		case IMProtocol.MEMBERS:
			if (ok) {
				DatabaseUtil db = DatabaseUtil.getInstance(ac);
				db.deleteMember(classId);
				int off = 40;
				for (int i = 0; i < info.basInfo.nTotalNum; i++) {
					UserBasicInfo u = new UserBasicInfo();
					JavaStruct.unpack(u, Arrays.copyOfRange(p, off, off + 9));
					off += 9;
					ClassMembers member = new ClassMembers();
					member.setClassId(classId);
					member.setAccount(ac.getCurrentUserLocal().getAccountId() + "");
					member.setMemberId(u.mID_dwID);
					member.setAuthority(u.nRoletype);
					member.setMemeberName(IMProtocol.text(p, off));
					off += IMProtocol.textSize(p, off);
					member.setMemberPhoto(IMProtocol.text(p, off));
					off += IMProtocol.textSize(p, off);
					db.addMember(member);
				}
				db.updateClassscount(info.basInfo.nTotalNum, classId);
			}
			break;
		case IMProtocol.QUIT_CLASS:
		case IMProtocol.DISSOLVE_CLASS:
			if (ok) {
				removeClass(ac, classId);
			}
			intent = new Intent(h.nType == IMProtocol.QUIT_CLASS ? ACTION_CLASS_QUIT : ACTION_CLASS_DISSOLVE);
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.putExtra("success", ok);
			intent.putExtra("classId", classId);
			ac.sendBroadcast(intent);
		}
	}

	/** Forgets a class the user left or that was dissolved: its row, contact, members and messages. */
	private static void removeClass(AppContext ac, int classId) {
		DatabaseUtil db = DatabaseUtil.getInstance(ac);
		ClassCreate c = new ClassCreate();
		c.setClassId(classId);
		db.deleteClasss(c);
		db.deleteContact(classId);
		db.deleteMember(classId);
		db.clearHistoryMsg(classId);
		ac.sendBroadcast(new Intent("ACTION_IGNORE_MESSAGE"));
	}

	/** Stores a chat message from someone else and tells the open chat, or counts it unread. */
	private static void received(AppContext ac, MsgHeader h, String text) {
		DatabaseUtil db = DatabaseUtil.getInstance(ac);
		boolean toClass = h.nSubtype == IMProtocol.TO_CLASS;
		int id = toClass ? h.dstdwID : h.srcdwID;
		ClassMembers sender = db.queryMemberby(h.srcdwID);
		ChatMessage msg = new ChatMessage();
		msg.setAccount(ac.getCurrentUserLocal().getAccountId() + "");
		msg.setContactId(h.srcdwID + "");
		msg.setContactName(sender != null ? sender.getMemeberName() : h.srcdwID + "");
		msg.setContactPhoto(sender != null ? sender.getMemberPhoto() : null);
		msg.setChat_type(h.nType == IMProtocol.CHAT_VOICE ? 3 : 0);
		msg.setContent(text);
		msg.setDatetime(System.currentTimeMillis() + "");
		msg.setIs_recieved(1);
		db.insertMessagByClassId(id, msg);

		boolean open = chattingId == id && chattingType == h.nSubtype;
		String name = toClass ? db.getClassInfoByclassId(id).getClassName() : msg.getContactName();
		ContactsEntity contact = updateContact(ac, h.nSubtype, id, name, !open);
		if (open) {
			if (CoreService.getInstance() != null) {
				CoreService.getInstance().updateNewMSgCome(text);
			} else {
				Intent intent = new Intent(ac, CoreService.class);
				intent.setAction("ACTION_COME_NEW_MESSAGE_IN_CHATTING");
				intent.putExtra("msg", text);
				ac.startService(intent);
			}
		} else if (contact.getIsForbided() != 1) {
			Intent notify = new Intent(ac, NotificationBroadCast.class);
			notify.setAction(ACTION_MESSAGE_NOTIFY);
			notify.putExtra("dstId", id);
			notify.putExtra("className", name);
			notify.putExtra("chatType", (int) h.nSubtype);
			notify.putExtra("text", msg.getChat_type() == 3 ? "[语音]" : msg.getContactName() + ": " + text);
			ac.sendBroadcast(notify);
		}
	}

	/**
	 * Upserts the recent contact of a chat (newest first) and tells the lists; unread raises its
	 * unread count (not for a muted chat).
	 */
	public static ContactsEntity updateContact(Context context, int chatType, int id, String name, boolean unread) {
		AppContext ac = (AppContext) context.getApplicationContext();
		DatabaseUtil db = DatabaseUtil.getInstance(ac);
		ContactsEntity contact = new ContactsEntity();
		contact.setAccount(ac.getCurrentUserLocal().getAccountId() + "");
		contact.setIsClass(chatType);
		contact.setContactName(name);
		contact.setDatetime(System.currentTimeMillis() + "");
		if (chatType == IMProtocol.TO_CLASS) {
			contact.setClassId(id + "");
			contact.setIsForbided(db.getClassInfoByclassId(id).getIsForbided());
			contact.setNotifyCount(db.queryClassMsgCount(id));
			contact.setIsFront(db.queryContactIsChatTop(id, 0) ? "1" : "0");
		} else {
			contact.setContactId(id + "");
			ClassMembers member = db.queryMemberby(id);
			contact.setContactPhoto(member != null ? member.getMemberPhoto() : null);
			ContactsEntity old = db.queryContactbyContactId(id);
			if (old != null) {
				contact.setIsForbided(old.getIsForbided());
				contact.setNotifyCount(old.getNotifyCount());
				contact.setIsFront(old.getIsFront());
			}
		}
		db.newContact(contact);
		if (unread) {
			if (chatType == IMProtocol.TO_CLASS) {
				db.updateClassMessageCount(id, 1);
			} else {
				db.updateContactMessageCount(id, contact.getNotifyCount() + 1, 1);
			}
			if (contact.getIsForbided() != 1) {
				contact.setNotifyCount(contact.getNotifyCount() + 1);
			}
		}
		Intent add = new Intent("ACTION_CONTACTS_ADD");
		add.putExtra("contactsEntity", contact);
		ac.sendBroadcast(add);
		ac.sendBroadcast(new Intent("ACTION_IGNORE_MESSAGE"));
		return contact;
	}
}
