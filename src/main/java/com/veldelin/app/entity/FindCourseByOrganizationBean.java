/*
 * Organization entry with an id, user and display names, a photo URL and topic names, and it is
 * not serializable.
 */
package com.veldelin.app.entity;

import java.util.List;

public class FindCourseByOrganizationBean {
	
	public String orgId;
	public String userName;
	public String screenName;
	public String photoURL;
	public List<String> topicNames;

}
