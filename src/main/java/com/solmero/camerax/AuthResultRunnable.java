/*
 * Runs on the activity handler once the uploader has checked authentication. On failure it shows a
 * retry dialog wired to AuthRetryListener and AuthCancelListener. On success it copies the new
 * token from the service-specific uploader into the settings, along with the token secret for
 * Twitter and Flickr, and saves them. It then asks for the message to post and hands that text to
 * PostMessageConfirmListener.
 */
package com.solmero.camerax;

import android.app.AlertDialog;
import android.widget.EditText;

import com.solmero.camerax.upload.FacebookTask;
import com.solmero.camerax.upload.FlickrOAuthTask;
import com.solmero.camerax.upload.PicasaUploader;
import com.solmero.camerax.upload.TwitterUploader;

final class AuthResultRunnable implements Runnable {
	/**
	 * Same ordinal-to-case table as in AlbumListResultRunnable, built once on first use: 1
	 * Facebook, 2 Flickr, 3 Picasa, 4 Twitter.
	 */
	private static int[] ordinalMap;
	private final boolean success;
	final UploadCallbacks owner;

	AuthResultRunnable(UploadCallbacks paramUploadCallbacks, boolean paramBoolean)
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
		// On failure the user picks between startCheckToken() again and cancelUpload(); no settings
		// are saved on this path.
		if (! success)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
			builder.setMessage("Authentication failed. Try again?").setCancelable(false).setPositiveButton("Ok", new AuthRetryListener(this)).setNegativeButton("Cancel", new AuthCancelListener(this));
			builder.create().show();
		}
		else
		{
			// Each cast assumes activity.uploader is the uploader class that matches serviceType;
			// any other class throws ClassCastException. A case number of 0 matches no branch, so
			// no token is stored.
			switch (ordinalMaps()[this.owner.serviceType.ordinal()])
			{
				case 1:
					this.owner.activity.settings.facebookToken = ((FacebookTask)this.owner.activity.uploader).getAccessToken();
					break;
				case 4:
					this.owner.activity.settings.twitterToken = ((TwitterUploader)this.owner.activity.uploader).getAccessToken();
					this.owner.activity.settings.twitterTokenSecret = ((TwitterUploader)this.owner.activity.uploader).getAccessTokenSecret();
					break;
				case 3:
					this.owner.activity.settings.picasaToken = ((PicasaUploader)this.owner.activity.uploader).getRefreshToken();
					break;
				case 2:
					this.owner.activity.settings.flickrToken = ((FlickrOAuthTask)this.owner.activity.uploader).getAccessToken();
					this.owner.activity.settings.flickrTokenSecret = ((FlickrOAuthTask)this.owner.activity.uploader).getAccessTokenSecret();
					break;
			}
			// Settings are saved here, before the message dialog appears and whatever the user
			// then picks in it.
			this.owner.activity.settings.saveSettings(this.owner.activity);
			// The field starts with a default text the user can edit, and
			// PostMessageConfirmListener reads it when Ok is pressed.
			EditText messageBox = new EditText(this.owner.activity);
			messageBox.setText("Posted with campro, http://link.example/campro");
			new AlertDialog.Builder(this.owner.activity).setCancelable(false).setTitle("Picture upload").setMessage("Please enter a message you want to post with the picture.").setView(messageBox).setPositiveButton("Ok", new PostMessageConfirmListener(this, messageBox)).setNegativeButton("Cancel", new PostMessageCancelListener(this)).show();
		}
	}
}
