/*
 * Stand-in for the com.anthonycr.grant permission library, which no registry serves here:
 * written from this app's callers. The answer for a permission request.
 */
package com.anthonycr.grant;

public abstract class PermissionsResultAction {

	public abstract void onGranted();

	public abstract void onDenied(String permission);
}
