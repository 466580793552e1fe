/*
 * Handles Ok in the upload-success dialog, which can't be cancelled, by closing the upload through
 * the activity's closeUpload.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class SuccessOkListener implements DialogInterface.OnClickListener {
    final UploadFinishedRunnable owner;

    SuccessOkListener(UploadFinishedRunnable o) {
        owner = o;
    }

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.closeUpload();
    }
}
