/*
 * Click handler that passes the activity, index 0 and the current text of pathImgEdit to
 * SettingsViewSaveActivity.openFileDialog.
 */
package com.solmero.camerax;

import android.view.View;

final class ImagePathBrowseListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	ImagePathBrowseListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Index 0 goes with the image path text; VideoPathBrowseListener passes 1 for video.
		SettingsViewSaveActivity.openFileDialog(this.activity, 0, this.activity.pathImgEdit.getEditableText().toString());
	}
}
