/*
 * Bean for one paper row with eighteen String fields, filled only through its setters. Counts,
 * scores and times are kept as text exactly as given, and no setter validates or converts its
 * input. Because the class is Serializable, whole instances can be written to an object stream,
 * for example through AppContext.saveObject.
 */
package com.veldelin.exercises;

import java.io.Serializable;

/** One exam paper: a row of table Exercises (every field null until set, so it also serves as a partial update). */
public class ExercisesName implements Serializable {

	/**
	 * Fixed at 1 so the stream check does not rest on a computed hash: adding a field keeps older
	 * streams readable, with that field null, while changing this value makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String videoid;
	private String snapshot_id;
	private String orgid;
	private String itemid;
	private String paperid;
	private String papername;
	/**
	 * Counts such as this one are text, so comparing or adding them needs parsing first, and a
	 * null must be expected when the value was never set.
	 */
	private String singlecount;
	private String singlescore;
	private String optionalitycount;
	private String optionalityscore;
	private String judgecount;
	private String judgescore;
	private String readcount;
	private String count;
	private String score;
	/**
	 * Time values are stored unformatted; nothing here fixes a unit or a date pattern.
	 */
	private String usetime;
	private String lastsubmittime;

	public void setId(String id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getSnapshot_id() {
		return snapshot_id;
	}

	public void setSnapshot_id(String snapshot_id) {
		this.snapshot_id = snapshot_id;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getPapername() {
		return papername;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}

	public String getSinglecount() {
		return singlecount;
	}

	public void setSinglecount(String singlecount) {
		this.singlecount = singlecount;
	}

	public void setSinglescore(String singlescore) {
		this.singlescore = singlescore;
	}

	public String getOptionalitycount() {
		return optionalitycount;
	}

	public void setOptionalitycount(String optionalitycount) {
		this.optionalitycount = optionalitycount;
	}

	public void setOptionalityscore(String optionalityscore) {
		this.optionalityscore = optionalityscore;
	}

	public String getJudgecount() {
		return judgecount;
	}

	public void setJudgecount(String judgecount) {
		this.judgecount = judgecount;
	}

	public void setJudgescore(String judgescore) {
		this.judgescore = judgescore;
	}

	public String getReadcount() {
		return readcount;
	}

	public void setReadcount(String readcount) {
		this.readcount = readcount;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	public String getLastsubmittime() {
		return lastsubmittime;
	}

	public void setLastsubmittime(String lastsubmittime) {
		this.lastsubmittime = lastsubmittime;
	}
}
