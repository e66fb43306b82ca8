package com.veldelin.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** Opens downloaded PDFs: decodes a copy (ASEncrypt XORs the first 1000 bytes) and shows it. */
public class PdfUtils {

	/** Length and key used by ASEncrypt.FileEncrypt for downloads. */
	private static final int ENCRYPTED_LENGTH = 1000;
	private static final char KEY = 'a';

	/** Where decoded copies live until delPDFDir. */
	private static String getPDFDir() {
		return Environment.getExternalStorageDirectory() + "/unifigance/pdf";
	}

	/** Decodes a copy of encryptedPath as <pdf dir>/fileName.pdf and opens it in a PDF viewer. */
	public static void pdfDecode(Context ctx, String encryptedPath, String fileName) {
		File dir = new File(getPDFDir());
		dir.mkdirs();
		File pdf = new File(dir, fileName + ".pdf");
		try {
			FileInputStream in = new FileInputStream(encryptedPath);
			FileOutputStream out = new FileOutputStream(pdf);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			RandomAccessFile f = new RandomAccessFile(pdf, "rw");
			int len = (int) Math.min(ENCRYPTED_LENGTH, f.length());
			byte[] head = new byte[len];
			f.readFully(head);
			for (int i = 0; i < len; i++) {
				head[i] = (byte) (head[i] ^ KEY);
			}
			f.seek(0);
			f.write(head);
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, "文件打开失败！", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ctx, "请安装PDF阅读器！", Toast.LENGTH_LONG).show();
		}
	}

	/** Deletes the decoded copies. */
	public static void delPDFDir(Context ctx) {
		DeleteFolder.delFolder(getPDFDir());
	}
}
