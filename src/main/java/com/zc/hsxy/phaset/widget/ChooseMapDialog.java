/*
 * Dialog listing up to two map apps, each row shown only when its flag is true; tapping a row
 * closes the dialog and launches that app by package name, and cancel just closes it.
 */
package com.zc.hsxy.phaset.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.util.Utils;
import com.zc.hsxy.R;

/**
 * 选择地图应用：按两个参数显示百度地图、高德地图，点选后打开该应用
 */
public class ChooseMapDialog extends Dialog implements View.OnClickListener {

	public ChooseMapDialog(Context context, int theme, boolean hasBaiduMap, boolean hasAmap) {
		super(context, theme);
		setContentView(R.layout.dialog_choose_map);
		findViewById(R.id.tv_baidu_map).setVisibility(hasBaiduMap ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_amap).setVisibility(hasAmap ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_baidu_map).setOnClickListener(this);
		findViewById(R.id.tv_amap).setOnClickListener(this);
		findViewById(R.id.tv_map_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissed first for every button, so cancel needs no branch of its own.
		dismiss();
		if (v.getId() == R.id.tv_baidu_map) {
			// If the app has no launch intent, forwardOtherApp does nothing and the dialog is
			// already closed.
			Utils.forwardOtherApp(getContext(), "com.baidu.BaiduMap");
		} else if (v.getId() == R.id.tv_amap) {
			Utils.forwardOtherApp(getContext(), "com.autonavi.minimap");
		}
	}
}
