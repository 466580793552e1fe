/*
 * Closes the file name preset dialog when Cancel is pressed, and the image file name field stays
 * as it was.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class FilenamePresetCancelListener implements DialogInterface.OnClickListener {
	final FilenamePresetDialogListener owner;

	FilenamePresetCancelListener(FilenamePresetDialogListener paramFilenamePresetDialogListener)
	{
		owner = paramFilenamePresetDialogListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
