/*
 * Builds directory and file paths under external storage when it is mounted, or under the app
 * cache directory otherwise. The chosen root lives in the static SDCardRoot, which hasSDcard and
 * CreateSDCardDir set. For this reason the file methods call CreateSDCardDir first, to fix the
 * root and make the folder before building a path.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUtil 
{

	private static final String TAG = "FileUtil";
	
	
	//定义公共变量：当前SDCARD的根目录
	public static String SDCardRoot;
	

	/*
	 * 判断是否存在SDCARD
	 */
	public static boolean hasSDcard() 
	{
				
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			// The root ends with a separator, so callers append a relative path directly.
			SDCardRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;
			
			return true;
		} 
		else 
		{
			return false;
		} 

	}
	

	/*
	 * 在SDCARD上创建目录
	 */
	public static File CreateSDCardDir(String path,Context context) 
	{
		
		//先判断是否存在合法的SDCARD
		if (!hasSDcard()) {
			
			SDCardRoot = context.getCacheDir().getAbsolutePath() +  File.separator;
		}
		
		File file = new File(SDCardRoot + path);
		
		if(!file.exists())
			file.mkdirs();
		
		Log.i(TAG, file.mkdirs()+"");
				
		return file;
	}
	
	public static File CreateFileInSDCard(String fileName, String path,Context context) throws IOException 
	{
		CreateSDCardDir(path,context);
		
		File file = new File(SDCardRoot + path + File.separator + fileName);
		
		Log.i("test", file.getPath());
		
		if(!file.exists())
			file.createNewFile();
		
		return file;
	}
	

	public static boolean delFile(String fileName,String path,Context context) 
	{
		CreateSDCardDir(path,context);
		
		File file = new File(SDCardRoot + path + File.separator + fileName);
		
		
		
		// A missing file returns false without deleting anything.
		return  file.exists() ? file.delete() : false;
	}
}
