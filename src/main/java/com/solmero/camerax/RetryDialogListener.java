/*
 * Restarts the camera via the activity's startCamera on any click of this dialog; the dialog and
 * which arguments are not consulted.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener
{
	final CameraProActivity activity;
	
	RetryDialogListener(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startCamera();
	}
}
