/*
 * Title-only screen whose heading comes from the launching intent's "title" extra; nothing else is
 * loaded or handled here.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 档案管理：显示传入的标题
 */
public class FileManagementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_only);
		setTitleText(getIntent().getStringExtra("title"));
	}
}
