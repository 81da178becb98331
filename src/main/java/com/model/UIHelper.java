/*
 * Static helper that starts the login screen from the given activity.
 */
package com.model;

import android.app.Activity;
import android.content.Intent;

import com.zc.hsxy.LoginActivity;

public class UIHelper {

	/**
	 * 打开登录界面
	 */
	public static void presentLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
