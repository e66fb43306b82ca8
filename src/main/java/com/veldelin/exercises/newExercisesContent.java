/*
 * Bean for one stored question: its text, eight fixed option slots, the user's choice, scoring and
 * analysis fields, all as strings. Nothing here compares userOption with answer or computes a
 * score; the class only keeps what callers set and hands it back.
 */
package com.veldelin.exercises;

import java.io.Serializable;

/** One stored question: a row of table Exercises_{paperid}_{type}. */
public class newExercisesContent implements Serializable {

	/**
	 * Fixed at 1, so adding a field still lets older serialized questions load with that field
	 * null; changing the value breaks them.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String paperId;
	private String titlecontent;
	/**
	 * Options live in eight named slots, A to H, rather than in a list, so a question with more
	 * than eight options cannot be held, and unused slots stay null.
	 */
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private String optionE;
	private String optionF;
	private String optionG;
	private String optionH;
	/**
	 * userOption and record are free text set by callers; no format is enforced here.
	 */
	private String userOption;
	private String record;
	/**
	 * perScore is text, so totals over questions must parse it first.
	 */
	private String perScore;
	private String answer;
	private String analysis;
	private String type;
	/**
	 * analysize is a separate field from analysis; setting one leaves the other unchanged.
	 */
	private String analysize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getTitlecontent() {
		return titlecontent;
	}

	public void setTitlecontent(String titlecontent) {
		this.titlecontent = titlecontent;
	}

	public String getOptionA() {
		return optionA;
	}

	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}

	public String getOptionB() {
		return optionB;
	}

	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}

	public String getOptionC() {
		return optionC;
	}

	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public void setOptionD(String optionD) {
		this.optionD = optionD;
	}

	public String getOptionE() {
		return optionE;
	}

	public void setOptionE(String optionE) {
		this.optionE = optionE;
	}

	public String getOptionF() {
		return optionF;
	}

	public void setOptionF(String optionF) {
		this.optionF = optionF;
	}

	public String getOptionG() {
		return optionG;
	}

	public void setOptionG(String optionG) {
		this.optionG = optionG;
	}

	public void setOptionH(String optionH) {
		this.optionH = optionH;
	}

	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getPerScore() {
		return perScore;
	}

	public void setPerScore(String perScore) {
		this.perScore = perScore;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAnalysize() {
		return analysize;
	}

	public void setAnalysize(String analysize) {
		this.analysize = analysize;
	}
}
