/*
 * Keeps navigation inside the uploader's WebView: each requested URL is loaded into the same view,
 * and returning true tells the WebView the load was handled.
 */
package com.solmero.camerax;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InPageWebViewClient extends WebViewClient {
	final WebuploaderActivity activity;

	private InPageWebViewClient(WebuploaderActivity paramWebuploaderActivity)
	{
		activity = paramWebuploaderActivity;
	}

	InPageWebViewClient(WebuploaderActivity paramWebuploaderActivity, byte unused)
	{
		this(paramWebuploaderActivity);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
