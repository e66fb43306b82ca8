/*
 * Maps an exception message to one of the int codes above by its leading class name. It also
 * appends the raw message to errorinfo.txt under unifigance/error on external storage.
 */
package com.veldelin.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/***记录请求返回的类型**/ 
public class HttpErrorInfo {
	  
	//连接成功
	public static int CONNECTSUCCESS=1;
	
	//连接超时
	public static int CONNECTTIMEOUT=2;
	
	//JSON数据转换异常
	public static int JSONEXCEPTION=3;
	
	//Http客服端连接异常
	public static int HTTPHOSTCONNECT=4;
	
	//登录验证失败
	public static int LOGINFAIL=5;
	
	//返回错误类型
	public static int  ErrorInfo(String errormessage) {
		
		// CONNECTTIMEOUT is the default, so any other message, for example one starting with
		// java.net.SocketTimeoutException, is reported as a timeout. The method never returns
		// CONNECTSUCCESS or LOGINFAIL.
		int errorinfo=CONNECTTIMEOUT;
		
		if(errormessage.startsWith("org.apache.http.conn.ConnectTimeoutException")){
			errorinfo=CONNECTTIMEOUT;
		}else if(errormessage.startsWith("org.json.JSONException")){
			errorinfo=JSONEXCEPTION;
		}else if(errormessage.startsWith("org.apache.http.conn.HttpHostConnectException")){
			errorinfo=HTTPHOSTCONNECT;
		}
		
		File folder = new File(Environment.getExternalStorageDirectory()
				+ "/unifigance/error");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		  File file = new  File(Environment.getExternalStorageDirectory()
					+ "/unifigance/error","errorinfo.txt");
		  try {
		   // The file is opened in append mode and the message is written with no separator. A
		   // write failure is swallowed and does not change the returned code.
		   FileOutputStream fos = new FileOutputStream(file, true );
		   
		   fos.write(errormessage.getBytes());

		   fos.close();
		  } catch (Exception e) {

		  }
	
		return errorinfo;
		
	}

}
