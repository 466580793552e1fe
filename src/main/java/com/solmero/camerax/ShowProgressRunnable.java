package com.solmero.camerax;

import android.app.ProgressDialog;

final class ShowProgressRunnable implements Runnable {
    final UploadCallbacks owner;

    ShowProgressRunnable(UploadCallbacks o) {
        owner = o;
    }

    /**
     * Keeps the dialog in progressDialog, where the progress and finish runnables look for it. Back
     * cancels it and ends the upload.
     */
    @Override
    public final void run() {
        owner.activity.progressDialog = new ProgressDialog(owner.activity);
        owner.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        owner.activity.progressDialog.setMessage("Uploading...");
        owner.activity.progressDialog.setCancelable(true);
        owner.activity.progressDialog.setOnCancelListener(new ProgressCancelListener(ShowProgressRunnable.this));
        owner.activity.progressDialog.show();
    }
}
