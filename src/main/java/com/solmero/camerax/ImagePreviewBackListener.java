/*
 * Handles a tap by marking the preview activity's result as cancelled, then running that
 * activity's back handling, so callers see the preview closed without a result.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.view.View;

final class ImagePreviewBackListener implements View.OnClickListener {
	final ImagePreviewActivity activity;
    
	ImagePreviewBackListener(ImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// cancel and leave the preview
		activity.setResult(Activity.RESULT_CANCELED);
		activity.onBackPressed();
	}
}
