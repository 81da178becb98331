/*
 * Application object that sets up the image loader with its default configuration at startup and
 * carries a process-wide login-failed flag.
 */
package com.zc.hsxy;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PlatformApp extends Application {

	/** 启动时用保存的账号登录失败 */
	public boolean isLoginFailed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.init(ImageLoaderConfiguration.createDefault(this));
	}
}
