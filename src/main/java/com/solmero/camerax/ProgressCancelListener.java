/*
 * Runs when the upload progress dialog is cancelled, for example by Back, and ends the upload
 * through the activity's closeUpload.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final ShowProgressRunnable owner;

    ProgressCancelListener(ShowProgressRunnable o) {
        owner = o;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.owner.activity.closeUpload();
    }
}
