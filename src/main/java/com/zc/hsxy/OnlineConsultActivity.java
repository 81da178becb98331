/*
 * Screen that shows only a title bar with the online consultation title, using the shared
 * title-only layout.
 */
package com.zc.hsxy;

import android.os.Bundle;

/**
 * 在线咨询
 */
public class OnlineConsultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_only);
		setTitleText(R.string.enrol_enroll_onlineconsultant);
	}
}
