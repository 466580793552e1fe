/*
 * Handles the Cancel button of the album-list error dialog by calling cancelUpload() on the
 * activity, reached through the result runnable and its callbacks.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class AlbumCancelListener implements DialogInterface.OnClickListener {

	final AlbumListResultRunnable owner;
	
	AlbumCancelListener(AlbumListResultRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.owner.owner.activity.cancelUpload(); 
	}
}
