/*
 * Fragment counterpart of the base screen: dialog calls are routed to the host activity, and the
 * TaskListener callbacks default to doing nothing.
 */
package com.zc.hsxy;

import android.support.v4.app.Fragment;

import com.model.TaskListener;
import com.model.TaskType;

/**
 * Fragment 基类：加载对话框（所在页面的）与请求回调
 */
public class BaseFragment extends Fragment implements TaskListener {

	public void showDialogCustom() {
		// The host is cast to BaseActivity, so the fragment must sit in one; when detached nothing
		// happens.
		if (getActivity() != null) {
			((BaseActivity) getActivity()).showDialogCustom(0);
		}
	}

	/**
	 * 请求可能在页面关闭后才返回，此时已无页面
	 */
	public void removeDialogCustom() {
		if (getActivity() != null) {
			((BaseActivity) getActivity()).removeDialogCustom();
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
