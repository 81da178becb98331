/*
 * Static accessors over one private preferences file, "platform", which holds the advert URL's MD5
 * and the saved login fields. Writes use apply, so they are queued and written to disk in the
 * background rather than before the call returns.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHandler {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("platform", Context.MODE_PRIVATE);
	}

	/**
	 * 已下载的启动广告图片地址的 MD5
	 */
	public static String getAdvertisePath(Context context) {
		return getPreferences(context).getString("advertisePath", null);
	}

	public static void saveAdvertisePath(Context context, String md5) {
		getPreferences(context).edit().putString("advertisePath", md5).apply();
	}

	/**
	 * 保存的登录参数，没有时返回 null
	 */
	public static LoginParamsItem getLoginParamsItem(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// The presence of userAccount alone decides; when it exists, the other two fields may
		// still come back null.
		if (!preferences.contains("userAccount")) {
			return null;
		}
		LoginParamsItem item = new LoginParamsItem();
		item.userType = preferences.getString("userType", null);
		item.userAccount = preferences.getString("userAccount", null);
		item.userPassword = preferences.getString("userPassword", null);
		return item;
	}

	public static void saveLoginParamsItem(Context context, LoginParamsItem item) {
		// A null field stored here removes that key, so a null account makes getLoginParamsItem
		// return null.
		getPreferences(context).edit()
				.putString("userType", item.userType)
				.putString("userAccount", item.userAccount)
				.putString("userPassword", item.userPassword)
				.apply();
	}
}
