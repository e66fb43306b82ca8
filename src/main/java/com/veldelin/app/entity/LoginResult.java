/*
 * Plain holder for one login answer: each of the six private fields has a getter and setter, and
 * no method here checks or derives a value.
 */
package com.veldelin.app.entity;

/**
 * Answer of the passport login, as read by JsonUtil.parserLoginResult; sS 0 means success.
 */
public class LoginResult {
	private String message;
	/**
	 * AppContext.login tests the raw body text for "sS":"0" and does not read this int.
	 */
	private int sS;
	private boolean iI;
	private boolean iP;
	private boolean success;
	private String alertMessage;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getsS() {
		return sS;
	}

	public void setsS(int sS) {
		this.sS = sS;
	}

	public boolean isiI() {
		return iI;
	}

	public void setiI(boolean iI) {
		this.iI = iI;
	}

	public boolean isiP() {
		return iP;
	}

	public void setiP(boolean iP) {
		this.iP = iP;
	}

	/**
	 * success is stored apart from sS; nothing here keeps the two consistent.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
}
