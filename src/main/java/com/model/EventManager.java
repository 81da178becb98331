/*
 * Process-wide publish and subscribe hub. sendMessage may be called from any thread. It wraps what
 * and obj in an EventMessage and posts delivery to the main looper. There, each listener
 * registered at that moment receives the message in registration order.
 */
package com.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 页面间的消息通知，消息在主线程交给已注册的监听者
 */
public class EventManager {

	public interface EventListener {
		void onEvent(EventMessage msg);
	}

	private static EventManager instance;
	private final ArrayList<EventListener> mListeners = new ArrayList<EventListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	public synchronized void registerListener(EventListener listener) {
		// Registering the same listener twice is ignored, so it receives each message once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void unRegisterListener(EventListener listener) {
		mListeners.remove(listener);
	}

	public void sendMessage(int what, Object obj) {
		final EventMessage msg = new EventMessage(what, obj);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<EventListener> listeners;
				synchronized (EventManager.this) {
					// Copying under the lock lets a listener register or unregister inside onEvent
					// without a ConcurrentModificationException.
					listeners = new ArrayList<EventListener>(mListeners);
				}
				for (EventListener listener : listeners) {
					listener.onEvent(msg);
				}
			}
		});
	}
}
