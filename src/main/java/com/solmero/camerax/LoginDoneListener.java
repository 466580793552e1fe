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
		// 0 is View.VISIBLE and 4 is View.INVISIBLE; hidden views keep their layout space.
		this.activity.progressBar.setVisibility(0);
		this.activity.webView.setVisibility(4);
		this.activity.okButton.setVisibility(4);
	}
}
