package com.veldelin.ui.util;

import java.io.File;

/** Deletes a folder with everything in it. */
public class DeleteFolder {

	/** Deletes path and its contents; a missing path is ignored. */
	public static void delFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
