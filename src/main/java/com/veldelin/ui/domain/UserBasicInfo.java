/*
 * Struct of a user's identity as packed in the sign-in message: an int ID and a short server ID,
 * followed by role, gender and sign-in device type as single bytes, which is 4 + 2 + 1 + 1 + 1 = 9
 * bytes by field width.
 */
package com.veldelin.ui.domain;

import struct.StructClass;
import struct.StructField;

@StructClass
public class UserBasicInfo{
	/**
	 * 用户ID
	 */
	   @StructField(order=0)
	   public int mID_dwID;
	   /**
	    * 服务器ID
	    */
	   @StructField(order=1)
	   public short mID_nServerID;
	   
	   /**
	    * These three byte fields are signed in Java, so a packed value of 200 reads back as -56;
	    * masking with 0xFF gives the range 0 to 255.
	    */
	   @StructField(order=2)
	   public byte nRoletype;
	   @StructField(order=3)
	   public byte nGender;
	   @StructField(order=4)
	   public byte nSignDevType;
	    
	public int getmID_dwID() {
		return mID_dwID;
	}
	public void setmID_dwID(int mID_dwID) {
		this.mID_dwID = mID_dwID;
	}
	public short getmID_nServerID() {
		return mID_nServerID;
	}
	public void setmID_nServerID(short mID_nServerID) {
		this.mID_nServerID = mID_nServerID;
	}
	public byte getnRoletype() {
		return nRoletype;
	}
	public void setnRoletype(byte nRoletype) {
		this.nRoletype = nRoletype;
	}
	public byte getnGender() {
		return nGender;
	}
	public void setnGender(byte nGender) {
		this.nGender = nGender;
	}
	public byte getnSignDevType() {
		return nSignDevType;
	}
	public void setnSignDevType(byte nSignDevType) {
		this.nSignDevType = nSignDevType;
	}

}
