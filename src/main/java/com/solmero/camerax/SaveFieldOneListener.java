package com.solmero.camerax;

import android.view.View;

final class SaveFieldOneListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	SaveFieldOneListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View paramView)
	{
		// Index 0 goes with the image path text; SaveFieldTwoListener passes 1 for video.
		SettingsViewSaveActivity.openFileDialog(this.activity, 0, this.activity.pathImgEdit.getEditableText().toString());
	}
}
