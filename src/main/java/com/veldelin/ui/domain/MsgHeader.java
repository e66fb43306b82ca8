/*
 * Message header that is the first field of CClass, IM_Signin, Msg_InfoEx and SendMsgStruct. It
 * carries the type, subtype, payload length, result, sequence number, packet split position, and
 * the source and destination IDs with their server roles. The field widths add up to 24 bytes:
 * five shorts, two bytes, an int, a short, an int and a short. Fields are filled one at a time
 * through the setters or all at once through the full constructor.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

@StructClass
public class MsgHeader {
	@StructField(order=0)
	public short nType;								//消息类型

	@StructField(order=1)
	public short nSubtype;								//消息子类型

	/**
	 * A signed short, so lengths above 32767 read back as negative: 40000 becomes -25536, and
	 * masking with 0xFFFF recovers the length.
	 */
	@StructField(order=2)
	public short nPayloadLen;							//消息负载长度

	@StructField(order=3)
	public short nResult;								//结果

	@StructField(order=4)
	public short nSeq;									//顺序标识

	/**
	 * Zero-based index of this packet: with nTotalPackNum set to 3, the valid values are 0, 1 and
	 * 2, and as signed bytes neither field can go above 127.
	 */
	@StructField(order=5)
	public byte nCurPackNum;							//当前分包号，从0开始

	@StructField(order=6)
	public byte nTotalPackNum;							//总共分包个数

	@StructField(order=7)
	public int	srcdwID;	        					//源地址

	@StructField(order=8)
	public short	srcnServerID;						//源地址角色

	@StructField(order=9)
	public int	dstdwID;								//目标地址

	@StructField(order=10)
	public short	dstnServerID;						//目标地址角色

	/**
	 * Leaves every field at zero until it is set through the setters.
	 */
	public MsgHeader() {
	}

	/**
	 * The parameters follow struct orders 0 through 10, so a call lists the fields in packed
	 * order; int literals passed here need (short) or (byte) casts.
	 */
	public MsgHeader(short nType, short nSubtype, short nPayloadLen,
			short nResult, short nSeq, byte nCurPackNum, byte nTotalPackNum,
			int srcdwID, short srcnServerID, int dstdwID, short dstnServerID) {
		this.nType = nType;
		this.nSubtype = nSubtype;
		this.nPayloadLen = nPayloadLen;
		this.nResult = nResult;
		this.nSeq = nSeq;
		this.nCurPackNum = nCurPackNum;
		this.nTotalPackNum = nTotalPackNum;
		this.srcdwID = srcdwID;
		this.srcnServerID = srcnServerID;
		this.dstdwID = dstdwID;
		this.dstnServerID = dstnServerID;
	}

	public short getnType() {
		return nType;
	}

	public void setnType(short nType) {
		this.nType = nType;
	}

	public short getnSubtype() {
		return nSubtype;
	}

	public void setnSubtype(short nSubtype) {
		this.nSubtype = nSubtype;
	}

	public short getnPayloadLen() {
		return nPayloadLen;
	}

	public void setnPayloadLen(short nPayloadLen) {
		this.nPayloadLen = nPayloadLen;
	}

	public short getnResult() {
		return nResult;
	}

	public void setnResult(short nResult) {
		this.nResult = nResult;
	}

	public short getnSeq() {
		return nSeq;
	}

	public void setnSeq(short nSeq) {
		this.nSeq = nSeq;
	}

	public byte getnCurPackNum() {
		return nCurPackNum;
	}

	public void setnCurPackNum(byte nCurPackNum) {
		this.nCurPackNum = nCurPackNum;
	}

	public byte getnTotalPackNum() {
		return nTotalPackNum;
	}

	public void setnTotalPackNum(byte nTotalPackNum) {
		this.nTotalPackNum = nTotalPackNum;
	}

	public int getSrcdwID() {
		return srcdwID;
	}

	public void setSrcdwID(int srcdwID) {
		this.srcdwID = srcdwID;
	}

	public short getSrcnServerID() {
		return srcnServerID;
	}

	public void setSrcnServerID(short srcnServerID) {
		this.srcnServerID = srcnServerID;
	}

	public int getDstdwID() {
		return dstdwID;
	}

	public void setDstdwID(int dstdwID) {
		this.dstdwID = dstdwID;
	}

	public short getDstnServerID() {
		return dstnServerID;
	}

	public void setDstnServerID(short dstnServerID) {
		this.dstnServerID = dstnServerID;
	}
}
