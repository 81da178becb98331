/*
 * Array adapter for a Spinner that uses the platform's stock layouts for the closed item and for
 * the drop-down rows.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉选择框的文字列表
 */
public class MSpinnerAdapter extends ArrayAdapter<String> {

	public MSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
