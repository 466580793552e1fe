/*
 * A dialog click handler that restarts the camera through startCamera, whichever button was
 * pressed, since the which argument is ignored.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class ReloadDialogListener implements DialogInterface.OnClickListener
{
	final CameraProActivity activity;
	
	ReloadDialogListener(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startCamera();
	}
}
