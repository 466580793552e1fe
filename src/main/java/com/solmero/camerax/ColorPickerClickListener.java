package com.solmero.camerax;

import android.view.View;

final class ColorPickerClickListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	ColorPickerClickListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// ColorPickedListener.a() writes whatever int it receives back into superimposeColor.
		new yuku.ambilwarna.a_2(activity, activity.cameraSettings.superimposeColor, 
				new ColorPickedListener(this)).c();
	}
}
