/*
 * Returns the path of the advertise folder inside the app cache directory, creating the folder
 * when it is absent.
 */
package com.model;

import android.content.Context;

import java.io.File;

public class CacheHandler {

	/**
	 * 启动广告图片的缓存目录
	 */
	public static String getSaveAdverCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "advertise");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
