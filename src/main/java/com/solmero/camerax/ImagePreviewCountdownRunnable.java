/*
 * One tick of the preview countdown. It decrements timerSeconds, shows the count with an s suffix
 * and reposts activity.timerRunnable a second later. Once the count is zero it leaves the preview
 * instead.
 */
package com.solmero.camerax;

final class ImagePreviewCountdownRunnable implements Runnable {
	final ImagePreviewActivity activity;

	ImagePreviewCountdownRunnable(ImagePreviewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (this.activity.timerSeconds <= 0)
		{
			this.activity.onBackPressed();
			return;
		}
		this.activity.timerSeconds -= 1;
		this.activity.timerView.setText(new StringBuilder(String.valueOf(this.activity.timerSeconds)).append("s").toString());
		this.activity.handler.postDelayed(this.activity.timerRunnable, 1000L);
	}
}
