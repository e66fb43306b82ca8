/*
 * Serializable user record holding a success flag, a name, two integer ids, a photo URL, a share
 * source and several role and status booleans. Every field is public and also has a getter and
 * setter that read or write it directly, so both routes see the same value.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

public class CurrentUser implements Serializable{

	/**
	 * Fixed at 1, so Java serialization still accepts older stored instances after fields are
	 * added, with new fields read as false, 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	public boolean success;
	public String username;
	public boolean isAverageUser,isDescendantUserWithoutAuth;
	/**
	 * accountId and id are separate integers, and each has its own accessor pair.
	 */
	public int accountId;
	public int id;
	public boolean isSuperOrganizationManager;
	public String shareFrom;
	public boolean isDescendantUserWithAuth;
	public boolean isClientOnline, isInternal;
	public String photoUrl;
    public String getPhotoUrl() {
        return photoUrl;
    }
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
    /**
     * Boolean accessors drop the is prefix of their fields, so bean-style tools see properties
     * such as averageUser or clientOnline, while field-based tools see isAverageUser.
     */
    public boolean isAverageUser() {
		return isAverageUser;
	}
	public void setAverageUser(boolean isAverageUser) {
		this.isAverageUser = isAverageUser;
	}
	public boolean isDescendantUserWithoutAuth() {
		return isDescendantUserWithoutAuth;
	}
	public void setDescendantUserWithoutAuth(boolean isDescendantUserWithoutAuth) {
		this.isDescendantUserWithoutAuth = isDescendantUserWithoutAuth;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public String getShareFrom() {
		return shareFrom;
	}
	public void setShareFrom(String shareFrom) {
		this.shareFrom = shareFrom;
	}
	public boolean isClientOnline() {
		return isClientOnline;
	}
	public void setClientOnline(boolean isClientOnline) {
		this.isClientOnline = isClientOnline;
	}
	public boolean isInternal() {
		return isInternal;
	}
	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isDescendantUserWithAuth() {
		return isDescendantUserWithAuth;
	}
	public void setDescendantUserWithAuth(boolean isDescendantUserWithAuth) {
		this.isDescendantUserWithAuth = isDescendantUserWithAuth;
	}
	public boolean isSuperOrganizationManager() {
		return isSuperOrganizationManager;
	}
	public void setSuperOrganizationManager(boolean isSuperOrganizationManager) {
		this.isSuperOrganizationManager = isSuperOrganizationManager;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
}
