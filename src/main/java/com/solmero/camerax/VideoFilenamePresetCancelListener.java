/*
 * Cancel button handler for the video filename preset dialog built by
 * VideoFilenamePresetDialogListener; it closes the dialog without applying a preset.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class VideoFilenamePresetCancelListener implements DialogInterface.OnClickListener {
	final VideoFilenamePresetDialogListener owner;

	VideoFilenamePresetCancelListener(VideoFilenamePresetDialogListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Dismisses only; fileVideoEdit stays exactly as it was before the dialog opened.
		dialog.dismiss();
	}
}
