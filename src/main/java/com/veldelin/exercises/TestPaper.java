/*
 * Holds one paper's result id together with one SingleExercisesContent, one
 * MultipleExercisesContent and one JudgeExercisesContent, with plain getters and setters and no
 * other logic.
 */
package com.veldelin.exercises;

public class TestPaper {
	private String resultId;
	/**
	 * Each of the three content fields holds a single object, not a collection.
	 */
	private SingleExercisesContent singleList;
	private MultipleExercisesContent multipleList;
	private JudgeExercisesContent judgeList;
	
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public SingleExercisesContent getSingleList() {
		return singleList;
	}
	public void setSingleList(SingleExercisesContent singleList) {
		this.singleList = singleList;
	}
	public MultipleExercisesContent getMultipleList() {
		return multipleList;
	}
	public void setMultipleList(MultipleExercisesContent multipleList) {
		this.multipleList = multipleList;
	}
	public JudgeExercisesContent getJudgeList() {
		return judgeList;
	}
	public void setJudgeList(JudgeExercisesContent judgeList) {
		this.judgeList = judgeList;
	}
	
}
