package com.veldelin.ui.domain;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import struct.JavaStruct;
import struct.StructException;

/**
 * The chat protocol, shared by the app's client (IMApi) and the chat-server stand-in: message types
 * (MsgHeader.nType), chat kinds (nSubtype), result codes (nResult) and the text encoding.
 * Every packet is a MsgHeader (24 bytes, nPayloadLen = bytes after it) and one of the structs in
 * this package; packets that are not split carry nCurPackNum = nTotalPackNum = 1.
 */
public final class IMProtocol {

	/** IM_Signin + text(name) + text(photo); answered by IM_Signin with nResult. */
	public static final short SIGNIN = 1;
	/** CClass + text(class name); answered by Msg_InfoEx (dwID = new class id, nCreator) + text(name). */
	public static final short CREATE_CLASS = 2;
	/** CClass (dwID = class id); answered by Msg_InfoEx + text(class name), or NO_CLASS. */
	public static final short JOIN_CLASS = 3;
	/**
	 * CClass (dwID); answered by Msg_InfoEx (nTotalNum = n) followed by n members, each a
	 * UserBasicInfo (nRoletype 1 = admin) + text(name) + text(photo).
	 */
	public static final short MEMBERS = 4;
	/**
	 * Chat text: SendMsgStruct, 8 opaque font bytes, 2 bytes text length (big-endian) and the text,
	 * split by SendMessageHelper; dstdwID is the class or the person, nSubtype TO_CLASS or TO_PERSON.
	 */
	public static final short CHAT_TEXT = 5;
	/** Voice message: as CHAT_TEXT, the text is the URL of the recorded file on the course site. */
	public static final short CHAT_VOICE = 6;
	/** CClass (dwID); the member leaves; answered by Msg_InfoEx. */
	public static final short QUIT_CLASS = 7;
	/** CClass (dwID) from the admin; every member gets Msg_InfoEx (dwID) and the class is gone. */
	public static final short DISSOLVE_CLASS = 8;

	/** nSubtype of chat messages: the chatType of ChatActivity. */
	public static final short TO_CLASS = 0;
	public static final short TO_PERSON = 1;

	/** nResult codes. */
	public static final short OK = 0;
	public static final short FAILED = 1;
	public static final short NO_CLASS = 2;
	public static final short NOT_ADMIN = 3;

	/** Byte offset of the text in a chat message (SendMsgStruct 32 + 8 + 2). */
	public static final int CHAT_TEXT_OFFSET = 42;

	/** Text encoding of names, chat text and URLs. */
	public static final String CHARSET = "UTF-8";

	/**
	 * No instances: the class holds only constants and static helpers.
	 */
	private IMProtocol() {
	}

	/** A text field: 2 bytes length (big-endian) and the encoded text. */
	public static byte[] text(String s) {
		// A null string is sent as an empty field, length 0.
		byte[] b = bytes(s);
		byte[] out = new byte[b.length + 2];
		// Length as two bytes, high byte first: 300 bytes gives 0x01, 0x2C. Only the low 16 bits
		// of the length are written.
		out[0] = (byte) (b.length >> 8);
		out[1] = (byte) b.length;
		System.arraycopy(b, 0, out, 2, b.length);
		return out;
	}

	/** The text field at off in data. */
	public static String text(byte[] data, int off) {
		// Reads the length at off, then that many bytes from off + 2; data must hold them all, or
		// the String constructor throws IndexOutOfBoundsException.
		return string(data, off + 2, textLength(data, off));
	}

	/** Bytes the text field at off takes, its length bytes included. */
	public static int textSize(byte[] data, int off) {
		return textLength(data, off) + 2;
	}

	private static int textLength(byte[] data, int off) {
		// Masking with 0xff undoes the sign of Java bytes, so 0x01, 0x2C reads as 300 and never as
		// a negative count.
		return ((data[off] & 0xff) << 8) | (data[off + 1] & 0xff);
	}

	public static byte[] bytes(String s) {
		try {
			return (s == null ? "" : s).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	public static String string(byte[] data, int off, int len) {
		try {
			return new String(data, off, len, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A header for one unsplit packet. */
	public static MsgHeader header(short type, int payloadLen, short result, int src, int dst) {
		MsgHeader h = new MsgHeader();
		h.nType = type;
		// Cast into the 16-bit header field; readPacket reads it back unsigned, so lengths up to
		// 65535 keep their value.
		h.nPayloadLen = (short) payloadLen;
		h.nResult = result;
		h.nCurPackNum = 1;
		h.nTotalPackNum = 1;
		h.srcdwID = src;
		h.dstdwID = dst;
		return h;
	}

	/** Reads one packet: its MsgHeader (unpacked into h), then nPayloadLen bytes; returns header and payload. */
	public static byte[] readPacket(DataInputStream in, MsgHeader h) throws IOException, StructException {
		byte[] head = new byte[24];
		// readFully blocks until all 24 header bytes are there and throws EOFException if the
		// stream ends first.
		in.readFully(head);
		JavaStruct.unpack(h, head);
		// The & 0xffff reads the length unsigned, so a payload of 32768 to 65535 bytes does not
		// become a negative array size.
		byte[] packet = new byte[24 + (h.nPayloadLen & 0xffff)];
		System.arraycopy(head, 0, packet, 0, 24);
		in.readFully(packet, 24, packet.length - 24);
		return packet;
	}
}
