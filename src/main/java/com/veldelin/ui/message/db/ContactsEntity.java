/*
 * Holder for one TCLASSCONTACT row, one entry in the conversation list; ContactsEntityComparator
 * sorts these by Datetime, newest first, and toString prints every field on one line.
 */
package com.veldelin.ui.message.db;

public class ContactsEntity extends BaseEntity {

	/**
	 * id matches the table's INTEGER primary key column.
	 */
	public int id;
	public String Account;
	/**
	 * //如果是班级则为用户id
	 */
	public String ClassId;
	public String ContactId;
	public String ContactName;
	public String ContactPhoto;
	/**
	 * Must hold a decimal number whenever these objects are sorted, because
	 * ContactsEntityComparator runs Long.parseLong on it, which throws NumberFormatException for
	 * null or non-numeric text.
	 */
	public String Datetime;
	/**
	 * 消息系未读
	 */
	public int NotifyCount;
	/**
	 * //0:未禁言 1:禁言
	 */
	public int IsForbided;
	/**
	 * //0:否 1:是
	 */
	public String IsFront;
	/**
	 * An int flag stored in the INTEGER isClass column; IsFront, in contrast, is a String stored
	 * as TEXT.
	 */
	public int isClass;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsClass() {
		return isClass;
	}
	public void setIsClass(int isClass) {
		this.isClass = isClass;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public String getContactId() {
		return ContactId;
	}
	public void setContactId(String contactId) {
		ContactId = contactId;
	}
	public String getContactName() {
		return ContactName;
	}
	public void setContactName(String contactName) {
		ContactName = contactName;
	}
	public String getContactPhoto() {
		return ContactPhoto;
	}
	public void setContactPhoto(String contactPhoto) {
		ContactPhoto = contactPhoto;
	}
	public String getDatetime() {
		return Datetime;
	}
	public void setDatetime(String datetime) {
		Datetime = datetime;
	}
	public int getNotifyCount() {
		return NotifyCount;
	}
	public void setNotifyCount(int notifyCount) {
		NotifyCount = notifyCount;
	}
	public int getIsForbided() {
		return IsForbided;
	}
	public void setIsForbided(int isForbided) {
		IsForbided = isForbided;
	}
	public String getIsFront() {
		return IsFront;
	}
	public void setIsFront(String isFront) {
		IsFront = isFront;
	}
	/**
	 * Prints every field, including ClassId and IsFront as their raw strings, so a null shows as
	 * the word null.
	 */
	@Override
	public String toString() {
		return "ContactsEntity [id=" + id + ", Account=" + Account
				+ ", ClassId=" + ClassId + ", ContactId=" + ContactId
				+ ", ContactName=" + ContactName + ", ContactPhoto="
				+ ContactPhoto + ", Datetime=" + Datetime + ", NotifyCount="
				+ NotifyCount + ", IsForbided=" + IsForbided + ", IsFront="
				+ IsFront + ", isClass=" + isClass + "]";
	}
	
	
	
}
