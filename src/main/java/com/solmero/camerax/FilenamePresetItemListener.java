/*
 * Handles a tap in the file name preset dialog by writing the preset at the tapped index into the
 * text field, then dismissing the dialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class FilenamePresetItemListener implements DialogInterface.OnClickListener {
	private final String[] items;
	final FilenamePresetDialogListener owner;

	FilenamePresetItemListener(FilenamePresetDialogListener paramFilenamePresetDialogListener, String[] paramArrayOfString)
	{
		owner = paramFilenamePresetDialogListener;
		items = paramArrayOfString;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Writes to fileImgEdit; VideoFilenamePresetItemListener writes the same presets into fileVideoEdit.
		this.owner.owner.fileImgEdit.setText(this.items[which]);
		dialog.dismiss();
	}
}
