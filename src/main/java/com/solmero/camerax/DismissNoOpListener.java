/*
 * Dialog button handler whose click does nothing itself, so any closing of the dialog is left to
 * the dialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class DismissNoOpListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    DismissNoOpListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
