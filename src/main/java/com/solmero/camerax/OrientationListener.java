package com.solmero.camerax;

import android.content.Context;
import android.view.OrientationEventListener;

final class OrientationListener extends OrientationEventListener {
    final CameraProActivity activity;

    OrientationListener(CameraProActivity a, Context context) {
        // Rate 0 is SensorManager.SENSOR_DELAY_FASTEST.
        super(context, 0);
        activity = a;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // -1 is ORIENTATION_UNKNOWN, for example when the device lies flat. The last orientation
        // is kept.
        if(orientation == -1)
            return;
        // Only the virtual horizon filters the angle and redraws the overlay.
        if(activity.settings.enableVirtualHorizon) {
            activity.orientation = activity.orientationAverage.addSample(orientation);
            synchronized(this) {
                activity.overlayView.invalidate();
            }
        } else {
            activity.orientation = orientation;
        }
    }
}
