/*
 * Singleton wrapper over Universal Image Loader's own singleton. The two-argument displayImage
 * adds the shared ImageLoaderConfigs options, and the three-argument form passes everything
 * straight through.
 */
package com.model.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载，交给 Universal Image Loader（PlatformApp 中初始化）
 */
public class ImageLoader {

	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, ImageLoaderConfigs.displayImageOptions);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		// The library singleton must be initialised before this call, or it throws.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
