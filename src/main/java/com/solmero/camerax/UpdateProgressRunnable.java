/*
 * Updates the upload progress bar in kilobytes from a pair of byte counts, and does nothing once
 * progressDialog is null.
 */
package com.solmero.camerax;

final class UpdateProgressRunnable implements Runnable {
    final UploadCallbacks owner;
    private final long bytesSent;
    private final long totalBytes;

    UpdateProgressRunnable(UploadCallbacks o, long bs, long tb) {
        owner = o;
        bytesSent = bs;
        totalBytes = tb;
    }

    @Override
    public final void run() {
        if (owner.activity.progressDialog != null) {
            // Integer division applies: 5000 of 20000 bytes shows 4 of 19.
            owner.activity.progressDialog.setProgress((int)(bytesSent / 1024));
            owner.activity.progressDialog.setMax((int)(totalBytes / 1024));
        }
    }
}
