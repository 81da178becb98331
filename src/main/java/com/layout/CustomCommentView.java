/*
 * Input bar that inflates its own layout and keeps references to the text box and the photo
 * button. Callers set the hint by mode, wire up the photo button and show or hide it, read the
 * text box, and clear it after sending.
 */
package com.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;

/**
 * 输入栏：输入框、图片按钮（setPhotoView）与发送按钮（点击调用页面的 onSendClick）
 */
public class CustomCommentView extends LinearLayout {

	private EditText mEditView;
	private View mPhotoView;

	public CustomCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_custom_comment, this, true);
		mEditView = (EditText) findViewById(R.id.et_comment);
		mPhotoView = findViewById(R.id.iv_comment_photo);
	}

	/**
	 * mode：1 意见反馈，2 聊天
	 */
	public void initView(Activity activity, int mode) {
		// Any mode other than 1, not only 2, gets the chat hint.
		mEditView.setHint(mode == 1 ? R.string.feedback_hint : R.string.chat_hint);
	}

	public void setOnPhotoViewListener(OnClickListener listener) {
		mPhotoView.setOnClickListener(listener);
	}

	public void setPhotoView(boolean show) {
		mPhotoView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public EditText getEditView() {
		return mEditView;
	}

	/**
	 * Clearing the text and hiding the keyboard together leaves the bar ready for the next
	 * message.
	 */
	public void resetCustomEditview(Activity activity) {
		mEditView.setText("");
		Utils.removeSoftKeyboard(activity);
	}
}
