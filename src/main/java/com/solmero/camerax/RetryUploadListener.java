/*
 * Handles Ok in the failed-upload dialog by starting the photo upload again with the picturePath
 * still held on the activity.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class RetryUploadListener implements DialogInterface.OnClickListener {
    final UploadFinishedRunnable owner;

    RetryUploadListener(UploadFinishedRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.uploader.startUploadPhoto(owner.owner.activity.picturePath);
    }
}
