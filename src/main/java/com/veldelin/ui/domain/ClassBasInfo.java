/*
 * Struct holding a single int ID, which is one 4-byte field when packed.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

/**
 * 直播间基本信息结构
 *
 */
@StructClass
public class ClassBasInfo {
	@StructField(order=0)
	public int dwID;

	public int getDwID() {
		return dwID;
	}

	public void setDwID(int dwID) {
		this.dwID = dwID;
	}
}
