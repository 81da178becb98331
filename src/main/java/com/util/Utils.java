/*
 * Static helpers for connectivity, package lookups, string checks, screen metrics, hiding the
 * keyboard and launching other apps or a browser. Each method stands alone and takes the Context
 * or Activity it needs.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

	/**
	 * 网络是否可用
	 */
	public static boolean isInternetAvaiable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated as no network instead of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that is present but still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 当前安装的版本号（versionCode），取不到时为 0
	 */
	public static int getVersionNumber(Context context) {
		try {
			// Flag 0 asks for no extra package data; only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 字符串非空且不是 "null"
	 */
	public static boolean checkStringRealNUll(String str) {
		// Trimming first means "  " and " NULL " both give false, while "abc" gives true.
		return str != null && str.trim().length() > 0 && !"null".equalsIgnoreCase(str.trim());
	}

	public static void removeSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPixels(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 is
		// 5.0, giving 5 pixels.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 11 位手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		// matches() needs the whole string to fit: a 1, a digit from 3 to 9, then nine more
		// digits, 11 in all; a second digit of 2 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isTextEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 是否安装了应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// Only whether NameNotFoundException is thrown decides the answer; the returned info
			// is discarded.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开其他应用
	 */
	public static void forwardOtherApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and then nothing happens.
		if (intent != null) {
			// NEW_TASK lets this start the app from a context that is not an Activity, such as a
			// dialog's or the application's.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void startBrowser(Context context, String url) {
		// If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
