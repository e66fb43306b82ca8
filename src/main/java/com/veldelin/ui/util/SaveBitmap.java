package com.veldelin.ui.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Saves a bitmap as /mnt/sdcard/unifigance/<name>.png. */
public class SaveBitmap {

	public static final String DIR = "/mnt/sdcard/unifigance/";

	public void saveMyBitmap(String name, Bitmap bmp) {
		try {
			new File(DIR).mkdirs();
			FileOutputStream out = new FileOutputStream(DIR + name + ".png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
