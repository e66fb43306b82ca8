package com.veldelin.ui.domain;

/**
 * Answer of a course purchase: success, the server's message and the money involved.
 */
public class Buyinfo {
	/**
	 * Unset fields read as false, null and 0.0.
	 */
	private boolean success;
	private String message;
	private double money;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
