package com.veldelin.app.entity;

import java.io.Serializable;

/**
 * Study progress of one content item, handed to the player to sync: id, pdf flag, "sc"/"nc" type and uuid.
 */
public class SyncCourceProgress implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * isPdf and type stay text as received; nothing here checks them, so callers compare strings
	 * and must allow null.
	 */
	private String isPdf;
	private String type;
	private String uuid;

	public int getId() {
		return id;
	}

	public String getIsPdf() {
		return isPdf;
	}

	public String getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
