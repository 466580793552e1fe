/*
 * Browse button for the video save folder: opens the activity's file dialog with index 1, starting
 * from whatever text is currently typed in the video path field.
 */
package com.solmero.camerax;

import android.view.View;

final class VideoPathBrowseListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	VideoPathBrowseListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Index 1 goes with the video path text; the image counterpart passes 0.
		SettingsViewSaveActivity.openFileDialog(this.activity, 1, 
				this.activity.pathVideoEdit.getEditableText().toString());
	}
}
