package com.veldelin.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class RecordInfo  {
	public static void saveurl(String url )  
    {  
		
	
		File file2 = new File(Environment.getExternalStorageDirectory()+"/unifigance/info");    
		  if(!file2.exists()){    
		   file2.mkdirs();    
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
		    
		    if(out.length()>2097152){
		    	
		    	//关闭
			    out.close();
		    	//文件过大时改名为ASinfo.bak
			    File f1 = new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.txt");  
		        File f2 = new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.bak");  
		        //判断备份文件是否存在  
		        if (!f2.exists()) {  
		        	f1.renameTo(f2);  
		        } else{
		        	 f2.delete();
		        	 f1.renameTo(new File(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.bak")); 
		        }
		        //创建ASinfo.txt文件
		       out = new RandomAccessFile(Environment.getExternalStorageDirectory()+"/unifigance/info/ASinfo.txt", "rw"); 
		       
		       
		       out.seek(out.length());  
			   
			    //写入String文本信息
			    StringBuilder time1 =new StringBuilder(String.valueOf(DateUtil.do4Format(c.getTime(), "\n"+time+" HH:mm:ss")));
				    String s1=time1.append(": ").append(url).toString();
				    out.writeBytes(s1+" \n"); 
				    
				    //关闭
				    out.close();
		       
		        
		    }else{
		    	
		    	
			    out.seek(out.length());  
			   
			    //写入String文本信息
			    StringBuilder time1 =new StringBuilder(String.valueOf(DateUtil.do4Format(c.getTime(), "\n"+time+" HH:mm:ss")));
				    String s1=time1.append(": ").append(url).toString();
				    out.writeBytes(s1+" \n"); 
				    
				    //关闭
				    out.close();
		    	
		    }
		      
		   
		    
		      
		}catch (Exception e){
			e.printStackTrace();
		}
		         
    }  
      
  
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
