/*
 * Shows a cancelable single-choice dialog with two image file name presets, a date-time pattern
 * and a counter pattern. FilenamePresetItemListener copies the pick into the image file name
 * field.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.view.View;

final class FilenamePresetDialogListener implements View.OnClickListener {
	final SettingsViewSaveActivity owner;

	FilenamePresetDialogListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		owner = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		String[] presets = 
								new String[2];

		presets[0] = "@y@m@d_@H@M@S";
		presets[1] = "campro_@COUNTER";
		AlertDialog.Builder builder = new AlertDialog.Builder(owner);
		builder.setCancelable(true);
		builder.setTitle(owner.getResources().getString(R.string.set_save_filepreset));
		// -1 leaves no item checked when the dialog opens.
		builder.setSingleChoiceItems(presets, -1, new FilenamePresetItemListener(this, presets)).setNegativeButton(owner.getResources().getString(R.string.gen_cancel), new FilenamePresetCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
