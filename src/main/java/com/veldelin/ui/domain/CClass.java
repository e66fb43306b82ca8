/*
 * Pairs a message header with a basic-info block, so that both are packed or unpacked as one
 * struct, with the header first by its order index.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

@StructClass
public class CClass {
	@StructField(order=0)
	public MsgHeader header;

	@StructField(order=1)
	public ClassBasInfo basInfo;

	public MsgHeader getHeader() {
		return header;
	}

	public void setHeader(MsgHeader header) {
		this.header = header;
	}

	public ClassBasInfo getBasInfo() {
		return basInfo;
	}

	public void setBasInfo(ClassBasInfo basInfo) {
		this.basInfo = basInfo;
	}
}
