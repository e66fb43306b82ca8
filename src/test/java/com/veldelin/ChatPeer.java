package com.veldelin;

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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import struct.JavaStruct;

/** The other side of a chat in the tests: a second member speaking the app's structs over a raw socket. */
final class ChatPeer {

	final int id;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;

	/** Connects to the chat stand-in and signs in as id; result is the server's nResult. */
	ChatPeer(int id, String name) throws Exception {
		this.id = id;
		// The host can be changed with the coursesite.bind property; the default is loopback.
		socket = new Socket(System.getProperty("coursesite.bind", "127.0.0.1"), 6790);
		// A 20-second read timeout makes a missing answer fail the test instead of hanging it.
		socket.setSoTimeout(20000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		IM_Signin s = new IM_Signin();
		// The name and an empty text follow the packed struct; the payload length below counts
		// both.
		byte[] texts = cat(IMProtocol.text(name), IMProtocol.text(""));
		s.header = IMProtocol.header(IMProtocol.SIGNIN, 9 + texts.length, IMProtocol.OK, id, 0);
		s.basicInfo = new UserBasicInfo();
		s.basicInfo.mID_dwID = id;
		out.write(cat(JavaStruct.pack(s), texts));
		// Returns only once the sign-in answer arrives; other packets are dropped.
		next(IMProtocol.SIGNIN);
	}

	/** A class request; the answer packet. */
	Msg_InfoEx request(short type, int classId, String name) throws Exception {
		// With no name, no extra bytes are sent and the payload is 4 bytes.
		byte[] extra = name == null ? new byte[0] : IMProtocol.text(name);
		CClass c = new CClass();
		c.header = IMProtocol.header(type, 4 + extra.length, IMProtocol.OK, id, 0);
		c.basInfo = new ClassBasInfo();
		c.basInfo.dwID = classId;
		out.write(cat(JavaStruct.pack(c), extra));
		Msg_InfoEx info = new Msg_InfoEx();
		JavaStruct.unpack(info, next(type));
		return info;
	}

	/** Sends a text or voice message as the app lays it out (split when long). */
	void say(short type, int chatType, int dst, String text) throws Exception {
		byte[] txt = IMProtocol.bytes(text);
		SendMsgStruct m = new SendMsgStruct();
		m.header = IMProtocol.header(type, txt.length + 18, IMProtocol.OK, id, dst);
		m.header.nSubtype = (short) chatType;
		m.font = new SimpleFont();
		// 8 zero font bytes, then the text length in 2 big-endian bytes: 300 bytes becomes 0x01
		// 0x2C. Lengths above 65535 lose their high bits.
		byte[] packet = cat(cat(JavaStruct.pack(m), new byte[8]), new byte[] { (byte) (txt.length >> 8), (byte) txt.length });
		// Pieces are written in order on the one stream; short texts give a single piece.
		for (byte[] part : SendMessageHelper.splitBytes(cat(packet, txt))) {
			out.write(part);
		}
	}

	/** The next packet of that type (others are skipped), split packets as they come. */
	byte[] next(short type) throws Exception {
		while (true) {
			byte[] head = new byte[24];
			in.readFully(head);
			MsgHeader h = new MsgHeader();
			JavaStruct.unpack(h, head);
			// & 0xffff reads the length as unsigned, so a stored -25536 becomes 40000 instead of a
			// negative array size.
			byte[] p = new byte[24 + (h.nPayloadLen & 0xffff)];
			System.arraycopy(head, 0, p, 0, 24);
			in.readFully(p, 24, p.length - 24);
			// Packets of other types are read in full before being dropped, so the stream stays
			// aligned on headers.
			if (h.nType == type) {
				return p;
			}
		}
	}

	/** The text of a received chat packet. */
	static String text(byte[] p) {
		return IMProtocol.string(p, IMProtocol.CHAT_TEXT_OFFSET, p.length - IMProtocol.CHAT_TEXT_OFFSET);
	}

	static MsgHeader header(byte[] p) throws Exception {
		MsgHeader h = new MsgHeader();
		JavaStruct.unpack(h, p);
		return h;
	}

	void close() throws Exception {
		socket.close();
	}

	static byte[] cat(byte[] a, byte[] b) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(a, 0, a.length);
		o.write(b, 0, b.length);
		return o.toByteArray();
	}
}
