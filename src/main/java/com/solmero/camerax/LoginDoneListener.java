/*
 * Click handler that starts the uploader's token load and switches the screen to a waiting state:
 * progress bar visible, web view and OK button hidden.
 */
package com.solmero.camerax;

import android.view.View;

final class LoginDoneListener implements View.OnClickListener {
	final WebuploaderActivity activity;

	LoginDoneListener(WebuploaderActivity paramWebuploaderActivity)
	{
		activity = paramWebuploaderActivity;
	}

	@Override
	public final void onClick(View v)
	{
		this.activity.uploader.startLoadToken();
		this.activity.progressBar.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the views' layout space, so the screen does not reflow.
		this.activity.webView.setVisibility(View.INVISIBLE);
		this.activity.okButton.setVisibility(View.INVISIBLE);
	}
}
