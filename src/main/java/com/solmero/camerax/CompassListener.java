/*
 * Sensor listener that stores the compass accuracy and the first value of each reading in fields
 * of the activity, then invalidates the overlay so its next draw shows them.
 */
package com.solmero.camerax;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Copies compass accuracy and heading into the activity and redraws the overlay on every change.
 */
final class CompassListener implements SensorEventListener
{
	final CameraProActivity activity;
	
	CompassListener(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// The lock is this listener, so it only keeps its own two callbacks from interleaving;
		// OverlayView reads the same fields without taking it.
		synchronized (this)
		{
			activity.compassAccuracy = accuracy;
			activity.overlayView.invalidate();
		}
	}
	
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		synchronized (this)
		{
			// Only values[0] is kept; the other axes are ignored.
			activity.compassHeading = event.values[0];
			activity.overlayView.invalidate();
		}
	}
}
