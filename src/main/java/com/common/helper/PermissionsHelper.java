package com.common.helper;

import android.Manifest;
import android.app.Activity;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

public class PermissionsHelper {

	/**
	 * 拍照与读写存储权限
	 */
	public static void verifyTakePhotoPermissions(Activity activity, PermissionsResultAction action) {
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, action);
	}
}
