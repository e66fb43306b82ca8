/*
 * Serializable base for ContactsEntity and ClassCreate; each instance starts with its own empty
 * list of child entities.
 */
package com.veldelin.ui.message.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	List<BaseEntity> mBaseEntities = new ArrayList<BaseEntity>();

	public BaseEntity() {
		super();
	}

}
