/*
 * Serializable public-field record for one knowledge-base entry: id, title, image, type,
 * description, user names and service type, all kept as strings.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;

public class KnowledgeBaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String title;
	public String coursePhoto;
	public String courseType;
	public String description;
	public String username;
	public String screenName;
	public String serviceType;
	
}
