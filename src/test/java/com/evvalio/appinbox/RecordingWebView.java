/*
 * Robolectric shadow of WebView that appends each loadUrl address to one static list, shared by
 * every WebView, then passes the call on to ShadowWebView.
 */
package com.evvalio.appinbox;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric keeps only a WebView's last address: this keeps every one, in order.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	/**
	 * Outlives each test unless it is cleared.
	 */
	static final List<String> loaded = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		loaded.add(url);
		super.loadUrl(url);
	}
}
