/*
 * Handles the Ok button of the authentication-failed dialog by running the uploader's token check
 * again.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class AuthRetryListener implements DialogInterface.OnClickListener {
	final AuthResultRunnable owner;

	AuthRetryListener(AuthResultRunnable paramAuthResultRunnable)
	{
		this.owner = paramAuthResultRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Calls startCheckToken() again; AlertDialog buttons dismiss the dialog themselves.
		this.owner.owner.activity.uploader.startCheckToken();
	}
}
