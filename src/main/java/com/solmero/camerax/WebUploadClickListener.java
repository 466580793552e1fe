/*
 * Shows a single-choice dialog that lists every UploadService by its enum name and preselects the
 * one matching the stored default share service, ignoring case. A pick becomes the new default and
 * starts WebuploaderActivity with that name and the last image path. The same object serves as the
 * button's listener and as the dialog's item listener.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/**
 * Web upload button of the image preview: lets the user pick the service, the default share
 * service preselected, and opens the uploader for the previewed picture.
 */
final class WebUploadClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final ImagePreviewActivity activity;

	WebUploadClickListener(ImagePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		UploadService[] services = UploadService.values();
		String[] names = new String[services.length];
		int selected = 0;
		for (int i = 0; i < services.length; i++) {
			names[i] = services[i].name();
			// If no name matches, selected stays 0 and the first service is preselected; a null
			// default also matches nothing, because equalsIgnoreCase returns false for null.
			if (names[i].equalsIgnoreCase(activity.settings.defaultShareService))
				selected = i;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.upload_choose_service).setSingleChoiceItems(names, selected, this).setNegativeButton("Cancel", null).show();
	}

	/** A service picked in the list. */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Only the field is set here; nothing in this listener saves the settings.
		activity.settings.defaultShareService = UploadService.values()[which].name();
		Intent intent = new Intent(activity, WebuploaderActivity.class);
		// WebuploaderActivity.onCreate turns this value back into the enum with valueOf, so it
		// must be the exact enum name and not a display text.
		intent.putExtra(WebuploaderActivity.EXTRA_SERVICE, UploadService.values()[which].name());
		intent.putExtra(WebuploaderActivity.EXTRA_PATH, activity.settings.lastImagePath);
		activity.startActivity(intent);
	}
}
