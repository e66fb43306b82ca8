/*
 * Serializable holder for one chat message, with one field per column of the per-class
 * TCLASSMESSAGE_ tables except _id; the fields are public, so the getters and setters are only a
 * second way to reach the same values.
 */
package com.veldelin.ui.message.db;

import java.io.Serializable;

public class ChatMessage implements Serializable {

	/**
	 * Fixed serial version, so instances serialized earlier still deserialize as long as the set
	 * of fields stays compatible.
	 */
	private static final long serialVersionUID = 4303513398724845467L;
	public String Account;
	public String ContactId;
	public String ContactName;
	public String ContactPhoto;
	public int Chat_type;
	public int Is_recieved;
	public String Content;
	public int Content_type;
	/**
	 * Datetime is held as text, matching the TEXT column it is stored in.
	 */
	public String Datetime;
    
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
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
	public int getChat_type() {
		return Chat_type;
	}
	public void setChat_type(int chat_type) {
		Chat_type = chat_type;
	}
	public int getIs_recieved() {
		return Is_recieved;
	}
	public void setIs_recieved(int is_recieved) {
		Is_recieved = is_recieved;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getContent_type() {
		return Content_type;
	}
	public void setContent_type(int content_type) {
		Content_type = content_type;
	}
	public String getDatetime() {
		return Datetime;
	}
	public void setDatetime(String datetime) {
		Datetime = datetime;
	}

}
