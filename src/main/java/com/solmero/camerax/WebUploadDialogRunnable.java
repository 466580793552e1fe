/*
 * Asks the user to sign in on the upload service's website, naming the service from
 * uploadServiceName. Ok passes the stored url to WebUploadOkListener, and Cancel ends the upload.
 */
package com.solmero.camerax;

import android.util.Log;

final class WebUploadDialogRunnable implements Runnable {
    private final String url;
    final UploadCallbacks owner;

    WebUploadDialogRunnable(UploadCallbacks o , String u) {
        owner = o;
        url = u;
    }

    @Override
    public final void run() {
        try {
            android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(owner.activity);
            alertBox.setMessage(new StringBuilder("The ").append(owner.activity.uploadServiceName).append(" website will be opened. Please authenticate there with your username and password. Then press the \"Ok\" button on top of the screen.").toString()).setCancelable(false).setPositiveButton("Ok", new WebUploadOkListener(WebUploadDialogRunnable.this, url)).setNegativeButton("Cancel",  new WebUploadCancelListener(WebUploadDialogRunnable.this));
            alertBox.create().show();
        }
        catch (Exception e) {
            // A failure while building or showing the box is only logged, and no prompt appears in
            // that case.
            Log.e("CameraPro", "Error showing webupload progress dialog");
        }
    }
}
