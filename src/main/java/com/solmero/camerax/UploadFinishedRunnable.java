/*
 * Shows the outcome of an upload. It first clears the progress dialog, then opens either a success
 * box whose Ok closes the upload or an error box that offers a retry with the same picture or
 * closing. Neither box can be cancelled, so a button must be pressed.
 */
package com.solmero.camerax;

final class UploadFinishedRunnable implements Runnable {
    final UploadCallbacks owner;
    private final boolean success;

    UploadFinishedRunnable(UploadCallbacks o, boolean s) {
        owner = o;
        success = s;
    }

    @Override
    public final void run() {
        // progressDialog holds the progress dialog. Clearing it makes later progress updates do
        // nothing.
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss();
            owner.activity.progressDialog = null;
        }
        // success
        if (success) {
            android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(owner.activity);
            alertBox.setMessage("The picture has been successfully uploaded!").setCancelable(false).setPositiveButton("Ok", new SuccessOkListener(UploadFinishedRunnable.this));
            alertBox.create().show();
        }
        else {
            // Retry calls startUploadPhoto again and does not call closeUpload first.
            android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(owner.activity);
            alertBox.setMessage("There was an error during upload. Try again?").setCancelable(false).setPositiveButton("Ok", new RetryUploadListener(UploadFinishedRunnable.this)).setNegativeButton("Cancel", new RetryCancelListener(UploadFinishedRunnable.this));
            alertBox.create().show();
        }

    }
}
