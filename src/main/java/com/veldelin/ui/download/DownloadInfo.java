/*
 * Holds one row of the download table, as built by Dao.getInfos and written back field by field by
 * Dao.saveInfos. Fields are set only by the constructor and read through getters; the class has no
 * setters.
 */
package com.veldelin.ui.download;

/**
 * One row of the download table: a byte range of one content item for one user, with its state.
 */
public class DownloadInfo {
	private int threadId;
	private int startPos;
	/**
	 * Offset of the range's last byte, inclusive: the downloads screen shows endPos + 1 as the
	 * size.
	 */
	private int endPos;
	/**
	 * Bytes done; a row counts as just completed once this exceeds endPos.
	 */
	private int compeleteSize;
	private String url;
	private int finish;
	private String title;
	private String courseid;
	private String snapid;
	private String type;
	private String username;
	/**
	 * Views left: 0 refuses playback and -1 is unlimited.
	 */
	private int shouquan;
	private int usetimes;
	/**
	 * 0 waiting, 1 downloading, 2 paused.
	 */
	private int downstatus;
	private String playtime;
	private String isexist;
	private String contentType;

	/**
	 * The parameters follow table columns 1 to 17 in order, which Dao.getInfos relies on when it
	 * passes cursor columns by index.
	 */
	public DownloadInfo(int threadId, int startPos, int endPos,
			int compeleteSize, String url, int finish, String title,
			String courseid, String snapid, String type, String username,
			int shouquan, int usetimes, int downstatus, String playtime,
			String isexist, String contentType) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.finish = finish;
		this.title = title;
		this.courseid = courseid;
		this.snapid = snapid;
		this.type = type;
		this.username = username;
		this.shouquan = shouquan;
		this.usetimes = usetimes;
		this.downstatus = downstatus;
		this.playtime = playtime;
		this.isexist = isexist;
		this.contentType = contentType;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public int getFinish() {
		return finish;
	}

	public String getTitle() {
		return title;
	}

	public String getCourseid() {
		return courseid;
	}

	public String getSnapid() {
		return snapid;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public int getShouquan() {
		return shouquan;
	}

	public int getUsetimes() {
		return usetimes;
	}

	public int getDownstatus() {
		return downstatus;
	}

	public String getPlaytime() {
		return playtime;
	}

	public String getIsexist() {
		return isexist;
	}

	public String getContentType() {
		return contentType;
	}
}
