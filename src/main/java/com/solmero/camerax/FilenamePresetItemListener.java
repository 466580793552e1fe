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
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// Writes to fileImgEdit; the Suffix variant writes the same presets into fileVideoEdit.
		this.owner.owner.fileImgEdit.setText(this.items[paramInt]);
		paramDialogInterface.dismiss();
	}
}
