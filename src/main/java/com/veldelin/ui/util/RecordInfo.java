/*
 * Appends a timestamped line for each URL to a text log on external storage, first replacing four
 * digits with punctuation, and moves the log to a single backup file once it passes 2 MB. encrypt
 * and uncrypt only convert between a String and its bytes.
 */
package com.veldelin.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class RecordInfo  {
	public static void saveurl(String url )  
    {  
		
	
		File folder = new File(Environment.getExternalStorageDirectory()+"/unifigance/info");    
		  if(!folder.exists()){    
		   folder.mkdirs();    
		  }  
		    
		//添加时间
		Calendar c = Calendar.getInstance();
		String time = DateUtil.do4Format(c.getTime(), "yyyy-MM-dd");
		try { 
			//交换加解密的字符
			url=url.replace('1', '`');
			url=url.replace('8', '*');
			url=url.replace('0', ')');
			url=url.replace('6', '^');
			
			
			
			//new 一个随机访问文件对象用来写入数据  
		    RandomAccessFile out = new RandomAccessFile(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.txt", "rw");  
		    
		    // 2097152 bytes is 2 MB; the open log is closed before the rename, and a fresh
		    // ASinfo.txt is opened afterwards.
		    if(out.length()>2097152){
		    	
		    	//关闭
			    out.close();
		    	//文件过大时改名为ASinfo.bak
			    File infoFile = new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.txt");  
		        File backupFile = new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.bak");  
		        //判断备份文件是否存在  
		        if (!backupFile.exists()) {  
		        	infoFile.renameTo(backupFile);  
		        } else{
		        	 // Deleting the previous backup first means only one .bak generation is kept,
		        	 // so its older entries are lost.
		        	 backupFile.delete();
		        	 infoFile.renameTo(new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.bak")); 
		        }
		        //创建ASinfo.txt文件
		       out = new RandomAccessFile(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.txt", "rw"); 
		       
		       
		       out.seek(out.length());  
			   
			    //写入String文本信息
			    StringBuilder entry =new StringBuilder(DateUtil.do4Format(c.getTime(), "\n"+time+" HH:mm:ss"));
				    String line=entry.append(": ").append(url).toString();
				    // writeBytes keeps only the low byte of each char, so characters outside
				    // Latin-1 are written truncated.
				    out.writeBytes(line+" \n"); 
				    
				    //关闭
				    out.close();
		       
		        
		    }else{
		    	
		    	
			    out.seek(out.length());  
			   
			    //写入String文本信息
			    StringBuilder entry =new StringBuilder(DateUtil.do4Format(c.getTime(), "\n"+time+" HH:mm:ss"));
				    String line=entry.append(": ").append(url).toString();
				    out.writeBytes(line+" \n"); 
				    
				    //关闭
				    out.close();
		    	
		    }
		      
		   
		    
		      
		}catch (Exception e){
			e.printStackTrace();
		}
		         
    }  
      
  
    /**
     * Returns the string's bytes in the platform default charset with no other transformation;
     * uncrypt reverses it with the same charset.
     */
    public static byte[] encrypt(String enStr)  
    {  
        byte[] bt = enStr.getBytes();  
        return bt;  
    }  
  
    public static String uncrypt(byte[] bts)  
    {  
        return new String(bts, 0, bts.length);  
    }  

}
