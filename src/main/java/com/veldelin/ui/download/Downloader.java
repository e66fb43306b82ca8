/*
 * Downloads one course's file over HTTP into a local file and keeps its progress in the Dao, so a
 * later instance can resume. getDownloaderInfors must run before download(). On a first run it
 * sizes the remote file, pre-sizes the local one and saves a single range row; otherwise it
 * reloads the saved rows and totals them. download() starts one MyThread per row, and each thread
 * requests the rest of its range, writes at the matching offset, saves the new count and posts a
 * what=1 message carrying that count and the range end. pause() sets a state that the threads
 * check after each chunk.
 */
package com.veldelin.ui.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Downloader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	/**
	 * INIT until download() starts threads, DOWNLOADING after that, PAUSE after pause(), and back
	 * to INIT through reset(); download() refuses only while DOWNLOADING.
	 */
	private int state = INIT;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	/**
	 * Content length read in init(); the single range row ends at fileSize - 1.
	 */
	private int fileSize;
	/**
	 * Range rows for this course, null until getDownloaderInfors succeeds; download() starts one
	 * thread per entry.
	 */
	private List<DownloadInfo> infos;
	private String title;
	private String courseid;
	private String snapid;
	private String type;
	private String local;
	private String username;
	private Dao dao;
	private int shouquan;
	private int usetimes;
	private int downstatus;
	private String playtime;
	private String isexist;
	private String contentType;
	Context context;

	public Downloader(String urlstr, String local, String localfile,
			int threadcount, Context context, Handler mHandler, String title,
			String courseid, String snapid, String type, String username,
			int shouquan, int usetimes, int downstatus, String playtime,
			String isexist, String contentType) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.title = title;
		this.courseid = courseid;
		this.snapid = snapid;
		this.type = type;
		this.local = local;
		this.username = username;
		this.shouquan = shouquan;
		this.usetimes = usetimes;
		this.downstatus = downstatus;
		this.playtime = playtime;
		this.isexist = isexist;
		this.contentType = contentType;
		dao = new Dao(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public LoadInfo getDownloaderInfors() {

		System.out.println(username);
		// isFirst returns dao.isHasInfors, so a true result makes a fresh start: it sizes the
		// file, makes one range row, and saves it. A file that can't be sized saves no row and
		// gives null, so download() starts nothing.
		if (isFirst(courseid, username)) {
			if (!init()) {
				return null;
			}

			infos = new ArrayList<DownloadInfo>();
			for (int i = 0; i < 1; i++) {
				// The row covers the whole file with nothing done: for a 5000-byte file, start 0
				// and end 4999.
				DownloadInfo info = new DownloadInfo(i, 0, fileSize - 1, 0,
						urlstr, 0, title, courseid, snapid, type, username,
						shouquan, usetimes, downstatus, playtime, isexist,
						contentType);
				infos.add(info);
			}
			dao.saveInfos(infos);

			return new LoadInfo(fileSize, 0, urlstr);
		} else {
			// updataURl runs before getInfos, so rows read back afterwards can carry this URL;
			// each MyThread requests whatever URL its row holds.
			dao.updataURl(urlstr, courseid);
			infos = dao.getInfos(courseid);
			int size = 0;
			int compeleteSize = 0;
			for (DownloadInfo info : infos) {
				compeleteSize += info.getCompeleteSize();
				// Each row's length is end - start + 1, so one row 0..4999 with 1200 done gives
				// LoadInfo(5000, 1200, url).
				size += info.getEndPos() - info.getStartPos() + 1;
			}

			return new LoadInfo(size, compeleteSize, urlstr);

		}
	}

	private boolean init() {
		try {
			URL url = new URL(urlstr);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			// getContentLength below opens the connection, so this timeout governs that request.
			connection.setConnectTimeout(5 * 1000);
			// 设置请求方式
			connection.setRequestMethod("GET");

			fileSize = connection.getContentLength();

			File folder = new File(local);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// 在本地创建文件
			File file = new File(localfile);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Mode rwd writes file content through to storage on every write.
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");

			// The file is pre-sized so seek() can write at any offset; a content length of -1
			// (no length sent, or the request failed) makes setLength throw, and init fails.
			accessFile.setLength(fileSize);

			accessFile.close();

			connection.disconnect();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private boolean isFirst(String courseid, String username) {
		return dao.isHasInfors(courseid, username);
	}

	public boolean download() {
		// Locking on the class object serialises this check-and-set across every Downloader, so
		// two callers can't both see a non-DOWNLOADING state and start duplicate threads for one
		// instance.
		synchronized (Downloader.class) {
			// Returns false if getDownloaderInfors has not run or could not size the file, or this
			// instance is already downloading.
			if (infos != null && state != DOWNLOADING) {

				state = DOWNLOADING;
				for (DownloadInfo info : infos) {
					new MyThread(info.getStartPos(), info.getEndPos(),
							info.getCompeleteSize(), info.getUrl(),
							info.getCourseid()).start();
				}
				return true;
			} else
				return false;
		}

	}

	public void delete(String url) {
		dao.delete(url);

	}

	public void pause() {
		System.out.println("啦啦啦 pause");

		state = PAUSE;
	}

	public void reset() {

		state = INIT;
	}

	public class MyThread extends Thread {

		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;
		private String courseid;

		public MyThread(int startPos, int endPos, int compeleteSize,
				String urlstr, String courseid) {
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.courseid = courseid;
		}

		public void run() {

			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;

			try {
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				// 设置请求方式
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "ableskyapp");
				// 指定下载位置
				connection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);

				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				// Both the request and the write position skip the bytes already done: start 0,
				// 2048 done and end 4999 give the header bytes=2048-4999 and a seek to 2048.
				randomAccessFile.seek(startPos + compeleteSize);

				is = connection.getInputStream();

				// A read may return fewer bytes than the buffer holds, so only length bytes are
				// written and counted.
				byte[] buffer = new byte[1024*1000];

				int length = -1;

				while ((length = is.read(buffer)) != -1) {

					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;

					// The one-second sleep after each chunk spaces out the Dao writes and handler
					// messages.
					sleep(1000);
					// Saving the count after every chunk lets a later getDownloaderInfors resume
					// from the last byte written.
					dao.updataInfos(compeleteSize, courseid);
					Message message = Message.obtain();
					message.what = 1;
					System.out.println("_________>>" + title);
					System.out.println("_________>>" + compeleteSize);
					System.out.println("_________>>" + length);
					message.obj = courseid;
					message.arg1 = compeleteSize;
					message.arg2 = endPos;
					mHandler.sendMessage(message);

					// Pause is checked only after a chunk has been written, saved and reported, so
					// the saved progress matches the file when the thread stops.
					if (state == PAUSE) {
						System.out.println("<><><> pause");
						return;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				try {
					is.close();
					randomAccessFile.close();
					connection.disconnect();
					dao.closeDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	public void updatafinish(int status, String courseid) {
		dao.updatefinish(status, courseid);
	}
}
