/*
 * WebView that is given an HTML string directly instead of loading a URL.
 */
package com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示 HTML 文字的 WebView
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadUrlHtml(Context context, String html) {
		// A null html is loaded as an empty page rather than passed on.
		loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
	}
}
