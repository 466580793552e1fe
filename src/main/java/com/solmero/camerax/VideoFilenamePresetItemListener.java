/*
 * Handles a tap in the video filename preset list by copying the chosen entry into the owning
 * activity's video filename field, reached through owner, and then closing the list.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class VideoFilenamePresetItemListener implements DialogInterface.OnClickListener {
	private final String[] items;
	final VideoFilenamePresetDialogListener owner;

	VideoFilenamePresetItemListener(VideoFilenamePresetDialogListener owner, String[] items)
	{
		this.owner = owner;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// which indexes the same items array given to the dialog; the text lands in fileVideoEdit
		// unchanged.
		this.owner.activity.fileVideoEdit.setText(this.items[which]);
		// Dismissed only after the text is set, so a single tap both picks a preset and closes the
		// list.
		dialog.dismiss();
	}
}
