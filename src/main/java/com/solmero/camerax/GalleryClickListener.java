/*
 * Builds a view intent for the preview activity's lastImagePath and hands it to the system.
 */
package com.solmero.camerax;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Click handler that opens the previewed picture in the device's image viewer.
 */
final class GalleryClickListener implements View.OnClickListener {
	final ImagePreviewActivity activity;

	GalleryClickListener(ImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type is always image/jpeg, whatever the file's extension, so only viewers that
		// accept JPEG are offered.
		intent.setDataAndType(Uri.fromFile(new File(activity.settings.lastImagePath)), "image/jpeg");
		activity.startActivity(intent);
	}
}
