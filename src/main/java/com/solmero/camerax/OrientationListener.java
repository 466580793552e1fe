/*
 * Receives orientation angles at the fastest sensor rate and stores them on the activity. With the
 * virtual horizon on, the angle is smoothed through orientationAverage and the overlay is redrawn.
 */
package com.solmero.camerax;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
    final CameraProActivity activity;

    OrientationListener(CameraProActivity a, Context context) {
        super(context, SensorManager.SENSOR_DELAY_FASTEST);
        activity = a;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // The angle is unknown, for example when the device lies flat. The last orientation
        // is kept.
        if(orientation == ORIENTATION_UNKNOWN)
            return;
        if(activity.settings.enableVirtualHorizon) {
            activity.orientation = activity.orientationAverage.addSample(orientation);
            // The lock is held on this listener object.
            synchronized(this) {
                activity.overlayView.invalidate();
            }
        } else {
            // With the horizon off, the raw 0 to 359 angle is stored unsmoothed.
            activity.orientation = orientation;
        }
    }
}
