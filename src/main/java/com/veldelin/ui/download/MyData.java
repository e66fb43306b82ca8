package com.veldelin.ui.download;

import java.io.Serializable;

/**
 * Progress broadcast by the download services: flag is true for an update in between, progress is
 * a byte count.
 */
public class MyData implements Serializable {
	/**
	 * Serializable so it can travel as an intent extra; the fixed serialVersionUID keeps that form
	 * stable.
	 */
	private static final long serialVersionUID = 1L;
	public boolean flag;
	public int progress;
	public String courseid;
}
