/*
 * Stand-in for the com.anthonycr.grant permission library, which no registry serves here:
 * written from this app's callers. It checks permissions with ContextCompat, asks for the
 * missing ones with ActivityCompat, and answers each waiting action when the activity hands
 * the result to notifyPermissionsChange.
 */
package com.anthonycr.grant;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionsManager {

	private static PermissionsManager instance;

	/** waiting actions and the permissions each still waits for */
	private final Map<PermissionsResultAction, List<String>> mPending = new HashMap<PermissionsResultAction, List<String>>();

	public static synchronized PermissionsManager getInstance() {
		if (instance == null) {
			instance = new PermissionsManager();
		}
		return instance;
	}

	/**
	 * Asks for every permission the manifest requests.
	 */
	public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
		String[] permissions = new String[0];
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				permissions = info.requestedPermissions;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		requestPermissionsIfNecessaryForResult(activity, permissions, action);
	}

	public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			action.onGranted();
			return;
		}
		mPending.put(action, missing);
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
	}

	/**
	 * The result of a request: a denied permission answers onDenied, an action whose
	 * permissions are all granted answers onGranted.
	 */
	public void notifyPermissionsChange(String[] permissions, int[] results) {
		Map<PermissionsResultAction, String> answers = new LinkedHashMap<PermissionsResultAction, String>();
		Iterator<Map.Entry<PermissionsResultAction, List<String>>> iterator = mPending.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<PermissionsResultAction, List<String>> entry = iterator.next();
			String denied = null;
			for (int i = 0; i < permissions.length && i < results.length && denied == null; i++) {
				if (entry.getValue().remove(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED) {
					denied = permissions[i];
				}
			}
			if (denied != null || entry.getValue().isEmpty()) {
				iterator.remove();
				answers.put(entry.getKey(), denied);
			}
		}
		for (Map.Entry<PermissionsResultAction, String> answer : answers.entrySet()) {
			if (answer.getValue() == null) {
				answer.getKey().onGranted();
			} else {
				answer.getKey().onDenied(answer.getValue());
			}
		}
	}
}
