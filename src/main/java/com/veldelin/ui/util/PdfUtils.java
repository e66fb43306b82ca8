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
import java.io.IOException;

/** Opens downloaded PDFs: decodes a copy (ASEncrypt XORs the first 1000 bytes) and shows it. */
public class PdfUtils {

	/** Key used by ASEncrypt.FileEncrypt for downloads. */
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
			decodedCopy(encryptedPath, pdf);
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

	/** Copies a downloaded file to copy and undoes the XOR of its first bytes there. */
	public static void decodedCopy(String encryptedPath, File copy) throws IOException {
		FileInputStream in = new FileInputStream(encryptedPath);
		FileOutputStream out = new FileOutputStream(copy);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
		ASEncrypt.FileEncrypt(copy.getPath(), KEY);
	}

	/** Deletes the decoded copies. */
	public static void delPDFDir(Context ctx) {
		DeleteFolder.delFolder(getPDFDir());
	}
}
