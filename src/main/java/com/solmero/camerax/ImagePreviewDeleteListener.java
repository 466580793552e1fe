/*
 * On a click, deletes the last saved image and, only after a successful delete, asks the media
 * scanner to rescan that path. It then sets result code 1 and leaves the preview.
 */
package com.solmero.camerax;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;

final class ImagePreviewDeleteListener implements View.OnClickListener {
	final ImagePreviewActivity activity;

	ImagePreviewDeleteListener(ImagePreviewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View paramView)
	{
		try
		{
			if (!new File(this.activity.settings.lastImagePath).delete())
				Log.e("CameraPro", "File was not deleted.");
			else
				try
				{
					this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(this.activity.settings.lastImagePath))));
				}
				catch (Exception e)
				{
					Log.e("CameraPro", "Error updating media library");
				}
		}
		catch (Exception e)
		{
		}
		// Reached whether the delete succeeded, failed or threw.
		this.activity.setResult(1);
		this.activity.onBackPressed();
	}
}
