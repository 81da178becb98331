/*
 * GridView that always measures itself tall enough for all of its rows, for use inside a scrolling
 * parent.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在滚动页面中展开全部行的 GridView
 */
public class StaticGridView extends GridView {

	/** 测量期间为 true */
	public boolean isOnMeasure;

	public StaticGridView(Context context) {
		super(context);
	}

	public StaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Public flag that is true only while the superclass measure call runs.
		isOnMeasure = true;
		// An AT_MOST spec with a huge size lets the grid report its full content height; shifting
		// right by 2 keeps the size clear of the two mode bits a MeasureSpec packs into the top of
		// the int.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		isOnMeasure = false;
	}
}
