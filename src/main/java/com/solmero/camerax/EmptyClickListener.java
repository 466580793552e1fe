/*
 * Dialog click handler with an empty body; a click changes no state, and closing is left to the
 * dialog itself.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    EmptyClickListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
