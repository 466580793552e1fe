/*
 * Closes the dialog that delivered the click, whichever button was pressed, without touching any
 * activity or camera state.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    CloseDialogListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
