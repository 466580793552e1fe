/*
 * Click handler that opens a single-choice dialog of two filename presets. Picking one goes to
 * VideoFilenamePresetItemListener, and Cancel goes to VideoFilenamePresetCancelListener.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.view.View;

final class VideoFilenamePresetDialogListener implements View.OnClickListener {
	final SettingsViewSaveActivity activity;

	VideoFilenamePresetDialogListener(SettingsViewSaveActivity paramSettingsViewSaveActivity)
	{
		activity = paramSettingsViewSaveActivity;
	}

	@Override
	public final void onClick(View v)
	{
		// Same two presets as FilenamePresetDialogListener, but the choice goes to fileVideoEdit.
		String[] presets = new String[2];
		presets[0] = "@y@m@d_@H@M@S";
		presets[1] = "campro_@COUNTER";
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Cancelable, so the back key also closes the dialog without a choice, like Cancel.
		builder.setCancelable(true);
		builder.setTitle(activity.getResources().getString(R.string.set_save_filepreset));
		// An initial selection of -1 means no item is checked when the dialog opens.
		builder.setSingleChoiceItems(presets, -1, new VideoFilenamePresetItemListener(this, presets)).setNegativeButton(this.activity.getResources().getString(R.string.gen_cancel), new VideoFilenamePresetCancelListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
