/*
 * Closes the date format dialog when its Cancel button is pressed, and the superimpose text field
 * keeps its current value.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class DateFormatCancelListener implements DialogInterface.OnClickListener {
	final DateFormatDialogListener owner;

	DateFormatCancelListener(DateFormatDialogListener paramDateFormatDialogListener)
	{
		owner = paramDateFormatDialogListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
