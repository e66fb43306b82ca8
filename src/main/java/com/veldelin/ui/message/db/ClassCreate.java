/*
 * Row holder for the TCLASS table, one object per class, which gets the child list and
 * Serializable from BaseEntity.
 */
package com.veldelin.ui.message.db;

public class ClassCreate extends BaseEntity {
	public int ClassId;
	public String Account;
	/**
	 * NotifyCount is a String, matching the TEXT column in TCLASS.
	 */
	public String NotifyCount;
	/**
	 * ClassName is the only private field here, so it can only be read and written through its
	 * getter and setter.
	 */
	private String ClassName;
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	/**成员人数*/
	public String MemeberCount;
	/**最新公告*/
	public String Announcement;
	/**是否被禁言，0:未被禁言  1:被禁言*/
	public int IsForbided;
	
	/**
	 * 	加入时间
	 */
	public String joinTime;
	
	/**
	 * joinTime maps to the joinTime column, the last one created in TCLASS.
	 */
	public  String getJoinTime() {
		return joinTime;
	}
	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public int getClassId() {
		return ClassId;
	}
	public void setClassId(int classId) {
		ClassId = classId;
	}
	public String getMemeberCount() {
		return MemeberCount;
	}
	public void setMemeberCount(String memeberCount) {
		MemeberCount = memeberCount;
	}
	public String getNotifyCount() {
		return NotifyCount;
	}
	public void setNotifyCount(String notifyCount) {
		NotifyCount = notifyCount;
	}
	public String getAnnouncement() {
		return Announcement;
	}
	public void setAnnouncement(String announcement) {
		Announcement = announcement;
	}

	/**
	 * Returns the same int as getIsForbided; both read IsForbided.
	 */
	public int isIsForbided() {
		return IsForbided;
	}
	public int getIsForbided() {
		return IsForbided;
	}
	public void setIsForbided(int isForbided) {
		IsForbided = isForbided;
	}

	
}
