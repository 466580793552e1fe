/*
 * Handles the Cancel button of the post-message dialog by calling the activity's cancelUpload().
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class PostMessageCancelListener implements DialogInterface.OnClickListener {
	final AuthResultRunnable owner;

	PostMessageCancelListener(AuthResultRunnable paramAuthResultRunnable)
	{
		owner = paramAuthResultRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.owner.activity.cancelUpload();
	}
}
