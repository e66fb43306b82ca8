/*
 * Sign-in message struct made of a header followed by the user's basic info, packed in that order
 * by their struct order indices, with getters and setters for both parts.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

/**
 *
 *签到包请求响应
 *
 */
@StructClass
public class IM_Signin {
	@StructField(order=0)
    public MsgHeader header;
    
	@StructField(order=1)
    public UserBasicInfo basicInfo;

	public MsgHeader getHeader() {
		return header;
	}

	public void setHeader(MsgHeader header) {
		this.header = header;
	}

	public UserBasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(UserBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
}
