/*
 * ListView that detects two gestures itself and hands them to listeners. A downward drag that
 * starts while the first row is showing triggers refresh, and scrolling to the last row triggers
 * load-more. Both share the single mLoading flag, so while either one is running, neither fires
 * again. The caller must call complete or onRefreshComplete when its load ends, or no further
 * refresh or load-more will start.
 */
package com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表：在顶部下拉松开后刷新，
 * setRemoreable(true) 时滚动到底部加载更多；complete 结束两者
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRemoreListener {
		void onRemore();
	}

	private OnRefreshListener mRefreshListener;
	private OnRemoreListener mRemoreListener;
	/**
	 * Load-more is on by default.
	 */
	private boolean mRemoreable = true;
	private boolean mLoading = false;
	/**
	 * -1 means the current touch did not start with the list at its top.
	 */
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mRemoreListener = listener;
	}

	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
	}

	/**
	 * 开始刷新；正在刷新或加载时不再开始
	 */
	public void startRefresh() {
		// This also blocks a refresh while a load-more is running, because both use mLoading.
		if (mLoading || mRefreshListener == null) {
			return;
		}
		mLoading = true;
		mRefreshListener.onRefresh();
	}

	public void complete() {
		mLoading = false;
	}

	public void onRefreshComplete() {
		complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press is recorded as a possible pull only when row 0 is the first visible row.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// 在顶部下拉超过 60dp 后松开
				if (mDownY >= 0 && ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density) {
					startRefresh();
				}
				mDownY = -1;
				break;
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// firstVisibleItem > 0 stops a list that fits on one screen from loading more on its first
		// layout. For example, with 5 of 5 rows visible from row 0, 0+5 >= 5 holds but no call is
		// made.
		if (mRemoreable && !mLoading && mRemoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount && firstVisibleItem > 0) {
			mLoading = true;
			mRemoreListener.onRemore();
		}
	}
}
