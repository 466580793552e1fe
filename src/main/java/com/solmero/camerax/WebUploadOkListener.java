/*
 * Handles Ok in the web sign-in prompt by showing the web view and its container, hiding the
 * loading view and then loading the url.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.view.View;

final class WebUploadOkListener implements DialogInterface.OnClickListener {
    private final String url;
    final WebUploadDialogRunnable owner;

    WebUploadOkListener(WebUploadDialogRunnable o, String u) {
        owner = o;
        url = u;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.webView.setVisibility(View.VISIBLE);
        owner.owner.activity.loadingView.setVisibility(View.INVISIBLE);
        owner.owner.activity.webContainer.setVisibility(View.VISIBLE);
        // The url is the one WebUploadDialogRunnable was given, passed on unchanged.
        owner.owner.activity.webView.loadUrl(url);
    }
}
