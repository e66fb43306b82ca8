/*
 * Bean for one course content item. Every value, including ids, flags and the remaining count, is
 * kept as the String the setter gets, with no parsing or checks. Being Serializable lets it travel
 * in Intent extras.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;

/**
 * One content item (video, document, ...) of a course, with its exercise paper and views left.
 */
public class CourseContent implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable after compatible edits; changing a field's
	 * type breaks reading older ones.
	 */
	private static final long serialVersionUID = 1L;
	private String paperId;
	private String paperName;
	private String paperHasQuestion;
	private String contentType;
	private String id;
	private String contentTitle;
	/**
	 * This is a String, so any count arithmetic must parse it first.
	 */
	private String timesLeft;
	private String convertStatus;

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getPaperHasQuestion() {
		return paperHasQuestion;
	}

	public void setPaperHasQuestion(String paperHasQuestion) {
		this.paperHasQuestion = paperHasQuestion;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getTimesLeft() {
		return timesLeft;
	}

	public void setTimesLeft(String timesLeft) {
		this.timesLeft = timesLeft;
	}

	public String getConvertStatus() {
		return convertStatus;
	}

	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}
}
