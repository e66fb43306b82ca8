/*
 * Extended info message made of a header followed by a ClassBasicInfoEx block, packed in that
 * order, which is 24 + 16 = 40 bytes by field width.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

/**
 *扩展信息
 */
@StructClass
public class Msg_InfoEx {
	@StructField(order=0)
    public MsgHeader header;
	@StructField(order=1)
    public ClassBasicInfoEx basInfo;

	public MsgHeader getHeader() {
		return header;
	}

	public void setHeader(MsgHeader header) {
		this.header = header;
	}

	public ClassBasicInfoEx getBasInfo() {
		return basInfo;
	}

	public void setBasInfo(ClassBasicInfoEx basInfo) {
		this.basInfo = basInfo;
	}
}
