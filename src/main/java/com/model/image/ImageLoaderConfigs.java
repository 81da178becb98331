/*
 * Holds two shared Universal Image Loader display option sets that cache in memory and on disk;
 * the second also clears the target view before each load starts.
 */
package com.model.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderConfigs {

	/** 缓存到内存与磁盘 */
	public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** 同上，加载前先清空原图 */
	public static DisplayImageOptions displayImageOptionsBg = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
}
