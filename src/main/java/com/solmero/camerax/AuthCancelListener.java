/*
 * Handles the Cancel button of the authentication-failed dialog by calling the activity's
 * cancelUpload().
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnClickListener {
	final AuthResultRunnable owner;

	AuthCancelListener(AuthResultRunnable paramAuthResultRunnable)
	{
		owner = paramAuthResultRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.owner.activity.cancelUpload();
	}
}
