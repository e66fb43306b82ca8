/*
 * Bean for the study-center summary: a user name, a photo URL and three totals, all held as
 * strings and accessed through getters and setters.
 */
package com.veldelin.ui.domain;

/**
 * 学习中心信息
 */
public class StudyCenterInfo {
	/**
	 * These fields have package access, so other classes in this package can read and write them
	 * directly, bypassing the accessors.
	 */
	String username;
	String photoUrl;
	/**
	 * The totals are strings, so callers must parse them before counting, and each one is null
	 * until set.
	 */
	String myFavoriteTotalCount;
	String optionalCourseTotalCount;
	String customCourseTotalCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMyFavoriteTotalCount() {
		return myFavoriteTotalCount;
	}

	public void setMyFavoriteTotalCount(String myFavoriteTotalCount) {
		this.myFavoriteTotalCount = myFavoriteTotalCount;
	}

	public String getOptionalCourseTotalCount() {
		return optionalCourseTotalCount;
	}

	public void setOptionalCourseTotalCount(String optionalCourseTotalCount) {
		this.optionalCourseTotalCount = optionalCourseTotalCount;
	}

	public String getCustomCourseTotalCount() {
		return customCourseTotalCount;
	}

	public void setCustomCourseTotalCount(String customCourseTotalCount) {
		this.customCourseTotalCount = customCourseTotalCount;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
