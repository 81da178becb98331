/*
 * Adapter that always reports zero rows, so a list attached to it shows only its header and footer
 * views and never asks for a row view.
 */
package com.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 只显示列表头部内容时使用的空列表适配器
 */
public class ContentAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
