/*
 * Encrypts or decrypts a file in place by XOR-ing each of its first 1000 bytes, or all bytes if
 * the file is shorter, with the low byte of the key. Running it twice with the same key restores
 * the file.
 */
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
			RandomAccessFile file = new RandomAccessFile(new File(url), "rw");
			file.seek(0);
			// The loop is bounded by file.length(), so read() never reaches end of file, where it
			// would return -1.
			for (int i = 0; i < 1000 && i < file.length(); i++) {
				file.seek(i);
				char h = (char) file.read();
				file.seek(i);
				file.write(h ^ key);
			}
			file.seek(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
