/*
 * Base screen that adds shared behaviour to FragmentActivity: it sets the title bar text when the
 * layout has one, shows and hides a single reused progress dialog, gives empty TaskListener
 * callbacks for subclasses to override, and forwards permission results to the PermissionsManager
 * library.
 */
package com.zc.hsxy;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.model.TaskListener;
import com.model.TaskType;

/**
 * 页面基类：标题栏（layout_title_bar）、加载对话框、请求回调与权限回调
 */
public class BaseActivity extends FragmentActivity implements TaskListener {

	private ProgressDialog mDialog;

	public void setTitleText(String title) {
		TextView textView = (TextView) findViewById(R.id.textview_title);
		// Layouts without textview_title simply skip the title.
		if (textView != null) {
			textView.setText(title);
		}
	}

	public void setTitleText(int resId) {
		setTitleText(getString(resId));
	}

	/**
	 * 标题栏返回按钮
	 */
	public void onBackClick(View view) {
		finish();
	}

	public void showDialogCustom(int id) {
		// The dialog is created on first use and reused for every later call.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getString(R.string.loading));
		}
		// Showing a dialog on a finishing activity can fail with a bad window token, so it is
		// skipped then.
		if (!isFinishing()) {
			mDialog.show();
		}
	}

	public void removeDialogCustom() {
		// Calling this before any dialog exists, or while none is showing, does nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void taskStarted(TaskType taskType) {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Lets the permissions library deliver grants or denials to the callbacks it registered.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}
}
