/*
 * Background task that downloads the image at the URL passed as the first execute argument into
 * the advert cache folder. The bytes go to a .tmp file first, and only a complete copy is renamed
 * over advertise.jpg.
 */
package com.model;

import android.content.Context;
import android.os.AsyncTask;

import com.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载启动广告图片到 advertise.jpg，成功后保存图片地址的 MD5
 */
public class AdvertiseLoader extends AsyncTask<String, Void, Boolean> {

	private Context mContext;

	public AdvertiseLoader(Context context) {
		// Keeping the application context means the task holds no reference to an activity.
		mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(CacheHandler.getSaveAdverCacheDir(mContext), "advertise.jpg");
		File temp = new File(file.getPath() + ".tmp");
		try {
			InputStream in = new URL(params[0]).openStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// 下载完整后才替换旧图片
			if (!temp.renameTo(file)) {
				return false;
			}
			SharedPreferenceHandler.saveAdvertisePath(mContext, MD5.getStringMD5String(params[0]));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partial download is removed, so advertise.jpg and the saved MD5 stay as they were.
			temp.delete();
			return false;
		}
	}
}
