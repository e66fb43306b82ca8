/*
 * Holds one question as strings plus a map of option texts; it does no parsing itself and only
 * returns what a parser set.
 */
package com.veldelin.exercises;

import java.util.Map;

/** One question parsed from a paper's JSON: stem, score, analysis, answer and options by rank. */
public class ExercisesContent {

	private String questionContent;
	/**
	 * Score is kept as text, so any sum over questions must parse it first.
	 */
	private String score;
	private String analysis;
	private String answer;
	private Map<String, String> optionContent;

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Map<String, String> getOptionContent() {
		return optionContent;
	}

	/**
	 * Keeps the caller's map itself, not a copy, so later changes to that map show through
	 * getOptionContent.
	 */
	public void setOptionContent(Map<String, String> optionContent) {
		this.optionContent = optionContent;
	}
}
