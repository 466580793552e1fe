/*
 * Handles the Ok button of the album-list error dialog by starting the album list load again on
 * the activity's uploader.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class AlbumRetryListener implements DialogInterface.OnClickListener {
	final AlbumListResultRunnable owner;

	AlbumRetryListener(AlbumListResultRunnable paramAlbumListResultRunnable)
	{
		this.owner = paramAlbumListResultRunnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Only startLoadAlbumList() is repeated; authentication does not run again.
		this.owner.owner.activity.uploader.startLoadAlbumList();
	}
}
