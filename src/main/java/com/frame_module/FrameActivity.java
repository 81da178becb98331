/*
 * Main screen that shows the enrolment fragment once a user is logged in. onCreate sends a user
 * who is not logged in to the login screen. When they return, onResume finds the user info that
 * DataLoader now holds and adds the fragment.
 */
package com.frame_module;

import android.os.Bundle;

import com.model.DataLoader;
import com.model.UIHelper;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.phaset.enrollment.fragment.EnrolFragment;

/**
 * 主界面：显示入学报到首页；未登录时先打开登录界面，登录成功后显示首页
 */
public class FrameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DataLoader.getInstance().getUserInfoObj() == null) {
			UIHelper.presentLoginActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment check stops a second copy from being added on later resumes.
		if (DataLoader.getInstance().getUserInfoObj() != null
				&& getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, EnrolFragment.newInstance()).commit();
		}
	}
}
