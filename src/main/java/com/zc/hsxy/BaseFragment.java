package com.zc.hsxy;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.model.TaskListener;
import com.model.TaskType;

/**
 * Fragment 基类：加载对话框与请求回调
 */
public class BaseFragment extends Fragment implements TaskListener {

	private ProgressDialog mDialog;

	public void showDialogCustom() {
		if (getActivity() == null) {
			return;
		}
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getString(R.string.loading));
		}
		mDialog.show();
	}

	public void removeDialogCustom() {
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
}
