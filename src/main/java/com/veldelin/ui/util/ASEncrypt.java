package com.veldelin.ui.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/*ASEncrypt.java
 *
 *
 * 文件加密/解密
 *
 */
public class ASEncrypt {
	
	/*
	 * 文件加密(前1000个字节，文件较短时到文件末尾)
	 * */
	public static void FileEncrypt(String url,char key) throws IOException{
		
		try {
			RandomAccessFile f1 = new RandomAccessFile(new File(url), "rw");
			f1.seek(0);
			for (int i = 0; i < 1000 && i < f1.length(); i++) {
				f1.seek(i);
				char h = (char) f1.read();
				f1.seek(i);
				f1.write(h ^ key);
			}
			f1.seek(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
