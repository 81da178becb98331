/*
 * Base for pull-to-refresh list screens. onCreate inflates one layout, wires the list's refresh,
 * load-more and item-click events to the abstract methods, and subscribes to the LoginStateChange
 * local broadcast and to EventManager events; onDestroy removes both subscriptions. onCreateView
 * reuses the same layout each time the view is rebuilt and asks the subclass for its header and
 * adapter only once. Setting mIsNeedRefresh makes the next onResume start a refresh.
 */
package com.zc.hsxy.phaset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.layout.PullToRefreshListView;
import com.model.EventManager;
import com.model.EventMessage;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * 下拉刷新列表页基类：子类给出头部、适配器与刷新、加载更多的请求
 */
public abstract class PageListViewPullFragment extends BaseFragment {

	/**
	 * Kept from onCreate and used as the context for both registering and unregistering the
	 * receiver.
	 */
	protected Activity mActivity;
	protected View mMainLayout;
	protected PullToRefreshListView mListView;
	protected BaseAdapter mListAdapter;
	protected JSONObject mDataObj;
	/** 为 true 时，页面再次显示时刷新 */
	protected boolean mIsNeedRefresh = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action string is passed on; with the filter used here it is always
			// LoginStateChange.
			PageListViewPullFragment.this.onReceive(intent.getAction());
		}
	};

	private EventManager.EventListener mEventListener = new EventManager.EventListener() {
		@Override
		public void onEvent(EventMessage msg) {
			eventHandle(msg);
		}
	};

	/**
	 * Called before getAdapter, so header views are added to the list before its adapter is set.
	 */
	public abstract void getHeaderView();

	/**
	 * Must assign mListAdapter; if it stays null, a null adapter is set and both methods run again
	 * on every onCreateView.
	 */
	public abstract void getAdapter();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	public abstract void OnRefreshListener();

	public abstract void OnReMoreListener();

	protected void onReceive(String action) {
	}

	protected void eventHandle(EventMessage msg) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Inflated once per fragment, with no parent, so the list and its state survive the
		// fragment's view being destroyed and rebuilt.
		mMainLayout = LayoutInflater.from(mActivity).inflate(R.layout.fragment_page_list_pull, null);
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.listView);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OnRefreshListener();
			}
		});
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				OnReMoreListener();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnItemClickListener(parent, view, position, id);
			}
		});
		IntentFilter filter = new IntentFilter("LoginStateChange");
		// Registered in onCreate rather than onCreateView, so events still arrive while the view
		// is detached; onDestroy undoes it.
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
		EventManager.getInstance().registerListener(mEventListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The kept layout may still hang in the previous container, and a view that has a parent
		// cannot be added again, so it is detached first.
		if (mMainLayout.getParent() != null) {
			((ViewGroup) mMainLayout.getParent()).removeView(mMainLayout);
		}
		// Header and adapter are set up only the first time, so headers are not added twice.
		if (mListAdapter == null) {
			getHeaderView();
			getAdapter();
			mListView.setAdapter(mListAdapter);
		}
		return mMainLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before refreshing, so one request leads to one refresh.
		if (mIsNeedRefresh) {
			mIsNeedRefresh = false;
			mListView.startRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same context and listener objects as registration, so exactly those
		// subscriptions are removed.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
		EventManager.getInstance().unRegisterListener(mEventListener);
	}
}
