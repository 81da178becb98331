/*
 * Dialog whose look comes from the theme passed in; setView just installs the given view as its
 * content.
 */
package com.zc.hsxy.alumnus_center.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 透明背景的对话框，内容由 setView 给出
 */
public class BaseTransparentDialog extends Dialog {

	public BaseTransparentDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setView(View view) {
		setContentView(view);
	}
}
