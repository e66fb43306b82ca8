/*
 * Bean for one course comment. postTime is a long set through setPostTime, while the other values
 * are Strings. The bean is not Serializable, so it cannot go into Intent extras as one.
 */
package com.veldelin.ui.domain;

/**
 * One classmate's comment on a course.
 */
public class CourseInfoComment {
	private String photoUrl;
	private String content;
	private long postTime;
	private String userName;

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
