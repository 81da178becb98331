/*
 * Asks the user for camera access plus one storage permission picked by Android version, and
 * passes the outcome to the given PermissionsResultAction.
 */
package com.common.helper;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;

public class PermissionsHelper {

	/**
	 * 拍照与读写存储权限
	 */
	public static void verifyTakePhotoPermissions(Activity activity, PermissionsResultAction action) {
		// Android 13 起读取相册图片的权限为 READ_MEDIA_IMAGES
		String storage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Below Android 13 the pair is CAMERA plus WRITE_EXTERNAL_STORAGE.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
				new String[] { Manifest.permission.CAMERA, storage }, action);
	}
}
