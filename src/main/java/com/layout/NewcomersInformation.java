/*
 * Compound view that shows a newcomer's picture and four lines of text from its own layout. Each
 * setter looks up its child view by id on every call instead of caching it, so it relies on the
 * constructor having already inflated the layout.
 */
package com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.zc.hsxy.R;

/**
 * 新生信息：头像、四行文字与下一步（layout_next_step）
 */
public class NewcomersInformation extends LinearLayout {

	public NewcomersInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_newcomers_information, this, true);
	}

	public void setPicture(String url) {
		// The picture is fetched through the app's ImageLoader wrapper, which applies the shared
		// display options.
		ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.iv_information_picture));
	}

	public void setFirstText(String text) {
		((TextView) findViewById(R.id.tv_information_first)).setText(text);
	}

	public void setSecondText(String text) {
		((TextView) findViewById(R.id.tv_information_second)).setText(text);
	}

	public void setThirdText(String text) {
		((TextView) findViewById(R.id.tv_information_third)).setText(text);
	}

	public void setFourthText(String text) {
		((TextView) findViewById(R.id.tv_information_fourth)).setText(text);
	}
}
