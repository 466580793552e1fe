/*
 * Handles Cancel in the failed-upload dialog by dropping the retry and ending the upload through
 * the activity's closeUpload.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class RetryCancelListener implements DialogInterface.OnClickListener {
    final UploadFinishedRunnable owner;

    RetryCancelListener(UploadFinishedRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	owner.owner.activity.closeUpload();
    }
}
