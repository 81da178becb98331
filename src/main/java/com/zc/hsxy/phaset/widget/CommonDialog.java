/*
 * Single-button message dialog assembled by a Builder: the caller supplies a content view holding
 * tv_dialog_content and tv_dialog_btn, the text and the button listener, and create() wires them
 * into a new dialog styled with common_dialog.
 */
package com.zc.hsxy.phaset.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * 提示对话框：内容视图（dialog_confirm）中显示文字与一个按钮
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private String mContent;
		private View.OnClickListener mBtnListener;
		private View mContentView;
		private CommonDialog mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setContent(String content) {
			mContent = content;
			return this;
		}

		public Builder setBtn(View.OnClickListener listener) {
			mBtnListener = listener;
			return this;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		/**
		 * setContentView must be given a view before this, or the findViewById calls throw
		 * NullPointerException; each call builds a new dialog, and getDialog returns the latest
		 * one.
		 */
		public CommonDialog create() {
			mDialog = new CommonDialog(mContext, R.style.common_dialog);
			((TextView) mContentView.findViewById(R.id.tv_dialog_content)).setText(mContent);
			// Nothing here dismisses the dialog on a tap; the listener passed in decides that.
			mContentView.findViewById(R.id.tv_dialog_btn).setOnClickListener(mBtnListener);
			mDialog.setContentView(mContentView);
			return mDialog;
		}

		public CommonDialog getDialog() {
			return mDialog;
		}
	}
}
