/*
 * Handles Cancel in the web sign-in prompt by ending the upload through the activity's closeUpload
 * without opening the page.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class WebUploadCancelListener implements DialogInterface.OnClickListener {
    final WebUploadDialogRunnable owner;

    WebUploadCancelListener(WebUploadDialogRunnable o) {
        owner = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.closeUpload();
    }
}
