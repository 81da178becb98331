package com.zc.hsxy.view;

import android.content.Intent;
import android.os.Bundle;

import com.zc.hsxy.BaseActivity;

/**
 * The short example for PhotoGridView, which has no screen of its own in the app: a BaseActivity
 * that holds one and hands the picker's results to its image helper, as the app's screens do.
 */
public class PhotoGridExampleActivity extends BaseActivity {

	PhotoGridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		grid = new PhotoGridView(this);
		grid.setNumColumns(4);
		setContentView(grid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && grid.getImageHelper() != null) {
			grid.getImageHelper().iamgeHandle(requestCode, resultCode, data);
		}
	}
}
