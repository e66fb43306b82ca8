/*
 * Appends a line holding a timestamp and the message to a daily text file, errorinfo plus the
 * yyyy-MM-dd date, under unifigance/error on external storage. The folder is created first if it
 * is missing. A failed write is printed and otherwise ignored.
 */
package com.veldelin.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**记录出错信息**/ 
public class ErrorInfo {
	
	
	public static  void RecordErrorInfo(String errormessage) {
		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/unifigance/error");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		Calendar c = Calendar.getInstance();
		String time = DateUtil.do4Format(c.getTime(),"yyyy-MM-dd");
		try   
		  {       
		    RandomAccessFile out = new RandomAccessFile(Environment.getExternalStorageDirectory()
				+ "/unifigance/error/errorinfo"+time+".txt", "rw");    
		    // Seeking to the current length makes each call add to the end of the day's file
		    // rather than overwrite it.
		    out.seek(out.length());
		    out.writeBytes(DateUtil.do4Format(c.getTime(),"yyyy-MM-dd hh:mm:ss")+" :");
		    out.writeBytes(errormessage+"\n");
		    out.close();
		  }   
		  catch (Exception e)   
		  {   
		    e.printStackTrace();   
		  }

	}

}
