/*
 * Runs on the activity handler once the album list has finished loading. On failure it asks
 * whether to retry, with AlbumRetryListener and AlbumCancelListener behind the buttons. On success
 * it either uploads straight away or shows a single-choice album dialog. That dialog preselects
 * the album last used for this service and passes the pick to AlbumChoiceListener.
 */
package com.solmero.camerax;

import android.app.AlertDialog;

final class AlbumListResultRunnable implements Runnable {
	/**
	 * Built once, on first use, and maps an UploadService ordinal to a case number; a slot left at
	 * 0 falls to the default branch in run().
	 */
	private static int[] ordinalMap;
	private final boolean success;
	final UploadCallbacks owner;

	AlbumListResultRunnable(UploadCallbacks paramUploadCallbacks, boolean paramBoolean)
	{
		this.owner = paramUploadCallbacks;
		this.success = paramBoolean;
	}

	/** Maps service ordinals to the case numbers used in run(). */
	private static int[] ordinalMaps()
	{
		if (ordinalMap != null)
			return ordinalMap;
		int[] arrayOfInt = new int[UploadService.values().length];
		try {
			arrayOfInt[UploadService.Facebook.ordinal()] = 1;
		} catch(NoSuchFieldError e) { }
		try {
			arrayOfInt[UploadService.Flickr.ordinal()] = 2;
		} catch(NoSuchFieldError e) { }
		try {
			arrayOfInt[UploadService.Picasa.ordinal()] = 3;
		} catch(NoSuchFieldError e) { }
		try {
			arrayOfInt[UploadService.Twitter.ordinal()] = 4;
		} catch(NoSuchFieldError e) { }
		ordinalMap = arrayOfInt;
		return ordinalMap;
		
	}

	@Override
	public final void run()
	{
		if (!this.success)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
			builder.setMessage("Error while loading album list. Retry?").setCancelable(false).setPositiveButton("Ok", new AlbumRetryListener(this)).setNegativeButton("Cancel", new AlbumCancelListener(this));
			builder.create().show();
			return;
		}
		this.owner.activity.uploader.setAlbumId(null);
		// Flickr gets no default or new-album entries, so with no albums there is nothing to pick
		// and the photo goes up directly.
		if ((this.owner.activity.uploader.getAlbumIds().size() == 0) && (this.owner.serviceType == UploadService.Flickr))
		{
			this.owner.activity.uploader.startUploadPhoto(this.owner.activity.picturePath);
			return;
		}
		String[] items;
		int i;
		// Index preselected in the dialog. It stays 0 when no stored id matches, which is Default
		// album, or the first album for Flickr.
		int l = 0;

		// Services other than Flickr get two extra entries in front of the albums
		if (this.owner.serviceType != UploadService.Flickr)
		{	 items = new String[this.owner.activity.uploader.getAlbumIds().size() + 2];
			 items[0] = "Default album";
			 items[1] = "Add new album";
			 i = 2;
		}
		else
		{
			items = new String[this.owner.activity.uploader.getAlbumIds().size()];
			i = 0;
		}
		// Assumes getAlbumNames() lines up with getAlbumIds() by index. Example: three albums on a
		// non-Flickr service give five items, and a stored id matching album j = 1 preselects item
		// 3; a later match replaces an earlier one.
		for (int j = 0; j < this.owner.activity.uploader.getAlbumIds().size(); j++)
		{
			items[(i + j)] = ((String)this.owner.activity.uploader.getAlbumNames().get(j));
			String str;
			switch (ordinalMaps()[this.owner.serviceType.ordinal()])
			{
			case 1:
				str = this.owner.activity.settings.facebookLastAlbumId;
				break;
			case 2:
				str = this.owner.activity.settings.flickrLastAlbumId;
				break;
			case 3:
				str = this.owner.activity.settings.picasaLastAlbumId;
				break;
			default:
				// Twitter maps to case 4, which has no branch here, so its ids are compared
				// against the empty string.
				str = "";
				break;
			}
			if (((String)this.owner.activity.uploader.getAlbumIds().get(j)).equalsIgnoreCase(str))
				l = i + j;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
		builder.setCancelable(false);
		builder.setTitle("Select an album");
		builder.setSingleChoiceItems(items, l, new AlbumChoiceListener(this)).setNegativeButton("Cancel", new UploadCancelListener(this));
		builder.create().show();
	}
}
