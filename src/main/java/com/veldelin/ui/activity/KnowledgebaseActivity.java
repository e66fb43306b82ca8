package com.veldelin.ui.activity;

import com.veldelin.ui.domain.KnowledgeBaseInfo;

/**
 * Paged course list of a channel, an organisation or the recommended courses.
 */
public class KnowledgebaseActivity extends AbsSubActivity {

	/** Written by KnowledegebaseAdapter's scroll listener. */
	public static boolean enclick = true;

	/** Adds a row's course to the favourites; called by KnowledegebaseAdapter. */
	public void addcourseFavorite(KnowledgeBaseInfo knowledgeBaseInfo) {
		// The list screen and its favourite come with the course-finding issue.
	}
}
