/*
 * Serializable category entry with a first-level name, a list of second-level items and a nested
 * list of lists of those items.
 */
package com.veldelin.app.entity;

import java.io.Serializable;
import java.util.List;

public class FindCourseBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String firstName;
	public List<FindCourseSecondBean> secondName;
	public List<List<FindCourseSecondBean>> threeName;

}
