/*
 * Copies the tapped preset into superimposeEdit and closes the dialog; which indexes the same
 * items array the dialog shows, so it stays within it.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class DateFormatItemListener implements DialogInterface.OnClickListener {
	private final String[] items;
	final DateFormatDialogListener owner;

	DateFormatItemListener(DateFormatDialogListener paramDateFormatDialogListener, String[] paramArrayOfString)
	{
		owner = paramDateFormatDialogListener;
		items = paramArrayOfString;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.owner.superimposeEdit.setText(this.items[which]);
		dialog.dismiss();
	}
}
