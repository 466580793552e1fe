package com.solmero.camerax;

import android.app.ProgressDialog;

final class ShowProgressRunnable implements Runnable {
    final UploadCallbacks owner;

    ShowProgressRunnable(UploadCallbacks o) {
        owner = o;
    }

    /**
     * Keeps the dialog in menuButtons, where the progress and finish runnables look for it. Back
     * cancels it and ends the upload.
     */
    @Override
    public final void run() {
        owner.activity.menuButtons = new android.app.ProgressDialog(owner.activity);
        owner.activity.menuButtons.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        owner.activity.menuButtons.setMessage("Uploading...");
        owner.activity.menuButtons.setCancelable(true);
        owner.activity.menuButtons.setOnCancelListener(new ProgressCancelListener(ShowProgressRunnable.this));
        owner.activity.menuButtons.show();
    }
}
