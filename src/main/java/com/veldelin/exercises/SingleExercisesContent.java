package com.veldelin.exercises;

import java.util.List;

/** The single-choice section of a parsed paper: its name and questions. */
public class SingleExercisesContent {

	private String name;
	/**
	 * Kept as given, not copied; null until setExercisesContentList runs.
	 */
	private List<ExercisesContent> exercisesContentList;

	public void setName(String name) {
		this.name = name;
	}

	public void setExercisesContentList(List<ExercisesContent> exercisesContentList) {
		this.exercisesContentList = exercisesContentList;
	}

	public List<ExercisesContent> getExercisesContentList() {
		return exercisesContentList;
	}
}
