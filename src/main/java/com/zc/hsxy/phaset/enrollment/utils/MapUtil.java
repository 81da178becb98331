/*
 * Thin wrapper that asks Utils.checkApkExist whether the given package is installed.
 */
package com.zc.hsxy.phaset.enrollment.utils;

import android.content.Context;

import com.util.Utils;

public class MapUtil {

	/**
	 * 是否安装了该地图应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		return Utils.checkApkExist(context, packageName);
	}
}
