/*
 * Public-field holder for one record's title, end time, type, length and item id.
 */
package com.veldelin.ui.domain;

public class Xuelijilu{
	public String title;
	public String endtime;
	public String coursetype;
	public String studylength;
	public String itemid;
}
