/*
 * When Ok is pressed, takes the text from the post-message dialog, hands it to the uploader and
 * starts the next upload step for the service.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.widget.EditText;

final class PostMessageConfirmListener implements DialogInterface.OnClickListener {
	private final EditText input;
	final AuthResultRunnable owner;

	PostMessageConfirmListener(AuthResultRunnable paramAuthResultRunnable, EditText paramEditText)
	{
		this.owner = paramAuthResultRunnable;
		this.input = paramEditText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Read at click time, so it includes any edits made in the dialog.
		String message = this.input.getText().toString();
		// Twitter uploads at once, e.g. a 150-character message is cut to its first 120; other
		// services go to startLoadAlbumList() instead.
		if (this.owner.owner.serviceType == UploadService.Twitter)
		{
			// Both branches call setMessage before starting the upload; they differ only in
			// whether the text is shortened first.
			if (message.length() > 120)
			{
				message = message.substring(0, 120);
				this.owner.owner.activity.uploader.setMessage(message);
				this.owner.owner.activity.uploader.startUploadPhoto(this.owner.owner.activity.picturePath);
				return;
			}
			this.owner.owner.activity.uploader.setMessage(message);
			this.owner.owner.activity.uploader.startUploadPhoto(this.owner.owner.activity.picturePath);
			return;
		}
		this.owner.owner.activity.uploader.setMessage(message);
		this.owner.owner.activity.uploader.startLoadAlbumList();
	}
}
