/*
 * Click listener that forwards every click to the activity's openLastPicture, whichever view was
 * clicked.
 */
package com.solmero.camerax;

import android.view.View;

final class LastPictureClickListener implements View.OnClickListener {
    final CameraProActivity activity;

    LastPictureClickListener(CameraProActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        // Any click opens the most recent picture.
        activity.openLastPicture();
    }
}
