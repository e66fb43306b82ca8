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
		    RandomAccessFile f1 = new RandomAccessFile(Environment.getExternalStorageDirectory()
				+ "/unifigance/error/errorinfo"+time+".txt", "rw");    
		    f1.seek(f1.length());
		    f1.writeBytes(DateUtil.do4Format(c.getTime(),"yyyy-MM-dd hh:mm:ss")+" :");
		    f1.writeBytes(errormessage+"\n");
		    f1.close();
		  }   
		  catch (Exception e)   
		  {   
		    e.printStackTrace();   
		  }

	}

}
