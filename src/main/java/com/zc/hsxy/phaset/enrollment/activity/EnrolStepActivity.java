/*
 * Screen with just the title-only layout and the fixed enrol-step title string; it has no other
 * behaviour.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 报到步骤
 */
public class EnrolStepActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_only);
		setTitleText(R.string.enrol_step_title);
	}
}
