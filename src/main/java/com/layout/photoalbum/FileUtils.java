/*
 * Holds the album's temporary folder on external storage and empties it.
 */
package com.layout.photoalbum;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** 相册的临时目录 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/photoalbum_temp/";

	/**
	 * 清空临时目录
	 */
	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		// listFiles gives null when the folder is missing, and then nothing is done. File.delete
		// fails on non-empty subfolders, so those remain.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
