/*
 * Dismisses the dialog whose button was clicked, for any button, and leaves all camera and
 * activity state untouched.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    DialogDismissListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
