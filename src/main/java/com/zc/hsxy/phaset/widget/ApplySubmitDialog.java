/*
 * Two-button confirm dialog built fully in its constructor from the message and button labels it
 * is given, styled with common_dialog.
 */
package com.zc.hsxy.phaset.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * 确认对话框：是 调用 confirmClick 并关闭，否 只关闭
 */
public class ApplySubmitDialog extends Dialog {

	public interface ConfirmCallback {
		void confirmClick();
	}

	public ApplySubmitDialog(Context context, String msg, String yes, String no, final ConfirmCallback callback) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.dialog_apply_submit);
		((TextView) findViewById(R.id.tv_msg)).setText(msg);
		TextView yesView = (TextView) findViewById(R.id.tv_yes);
		yesView.setText(yes);
		yesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the callback can open another dialog or close
				// the screen with this one already gone.
				dismiss();
				callback.confirmClick();
			}
		});
		TextView noView = (TextView) findViewById(R.id.tv_no);
		noView.setText(no);
		noView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
