package com.veldelin.ui.download;

/**
 * Size, bytes done and URL of a download, as the Downloader reports them when it is set up.
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	/**
	 * Bytes already done when the Downloader was set up.
	 */
	public int getComplete() {
		return complete;
	}
}
