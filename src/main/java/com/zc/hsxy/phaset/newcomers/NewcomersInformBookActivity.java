/*
 * Title-only screen that picks its heading from the int "type" extra: 3 gives the flow title, any
 * other value or a missing extra gives the guide title.
 */
package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 新生须知：type 2 入学指南，3 流程指引
 */
public class NewcomersInformBookActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_only);
		setTitleText(getIntent().getIntExtra("type", 2) == 3 ? R.string.enrol_enroll_flow : R.string.enrol_enroll_guide);
	}
}
