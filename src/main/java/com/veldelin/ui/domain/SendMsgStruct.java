/*
 * Chat message struct made of a header followed by font settings, packed in that order, which is
 * 24 header bytes plus 8 font bytes by field width.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

@StructClass
/**
 *聊天消息格式
 */
public class SendMsgStruct {
	@StructField(order=0)
	public MsgHeader header;
	@StructField(order=1)
	public SimpleFont font;
	
	public MsgHeader getHeader() {
		return header;
	}
	public void setHeader(MsgHeader header) {
		this.header = header;
	}
	public SimpleFont getFont() {
		return font;
	}
	public void setFont(SimpleFont font) {
		this.font = font;
	}
}
