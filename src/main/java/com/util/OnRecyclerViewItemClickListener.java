/*
 * Turns single taps on a RecyclerView into item-click callbacks. A GestureDetector, built lazily
 * on the first intercepted touch, sees every event, and on a tap-up finds the child under the
 * finger and reports its adapter position and holder. Touches are only observed, never consumed,
 * so scrolling and child clicks keep working.
 */
package com.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 条目点击：点按某个条目时回调 onItemClick
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mGestureDetector;

	public abstract void onItemClick(int position, RecyclerView.ViewHolder holder);

	@Override
	public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
		// Built here because the context comes from the RecyclerView passed in with the event.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					View child = rv.findChildViewUnder(event.getX(), event.getY());
					if (child != null) {
						RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
						// The position can be RecyclerView.NO_POSITION (-1) while the adapter has
						// pending changes, and it is passed on as is.
						onItemClick(holder.getAdapterPosition(), holder);
					}
					return true;
				}
			});
		}
		mGestureDetector.onTouchEvent(e);
		// Returning false leaves the event to the RecyclerView and its children.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
