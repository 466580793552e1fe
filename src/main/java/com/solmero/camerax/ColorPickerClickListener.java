/*
 * On a click, opens the color picker starting from the current superimpose color, and the result
 * comes back through ColorPickedListener.
 */
package com.solmero.camerax;

import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

final class ColorPickerClickListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	ColorPickerClickListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// ColorPickedListener.onOk writes whatever int it receives back into superimposeColor.
		new AmbilWarnaDialog(activity, activity.cameraSettings.superimposeColor, 
				new ColorPickedListener(this)).show();
	}
}
