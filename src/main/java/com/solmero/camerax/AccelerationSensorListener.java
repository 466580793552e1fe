/*
 * Turns each accelerometer reading into a smoothed change in squared magnitude and hands it to a
 * ShakeTask on the activity's handler. The previous magnitude is kept on the activity between
 * events.
 */
package com.solmero.camerax;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

final class AccelerationSensorListener implements SensorEventListener {
    final CameraProActivity activity;

    AccelerationSensorListener(CameraProActivity a) {
        activity = a;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // This is the squared length with no square root: a reading of (0, 0, 9.8) gives about
        // 96.04.
        float squaredSum = event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2];
        float absDiff = Math.abs(squaredSum - activity.previousMagnitude);
        activity.previousMagnitude = squaredSum;
        absDiff = activity.accelerationChangeAverage.addSample(absDiff);
        Log.e("CameraPro", (new StringBuilder()).append(">>>>>>>>>>>> Acceleration abs change: ").append(absDiff).toString());
        activity.handler.postDelayed(new ShakeTask(this, absDiff), 1L);
    }
}
