package com.solmero.camerax;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Tracks the latest fix and, only while enableGps is on, colours rightLabel green when a fix arrives
 * and red when the provider is turned off.
 */
final class LocationUpdateListener implements LocationListener
{
	final CameraProActivity activity;
	
	LocationUpdateListener(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onLocationChanged(Location location)
	{
		activity.lastLocation = location;
		synchronized (this)
		{
			if (activity.settings.enableGps && activity.lastLocation != null)
				activity.rightLabel.setTextColor(Color.GREEN);
		}
	}
	
	@Override
	public final void onProviderDisabled(String provider)
	{
		// lastLocation stays null until the next onLocationChanged call.
		activity.lastLocation = null;
		synchronized (this)
		{
			if (activity.settings.enableGps)
				activity.rightLabel.setTextColor(Color.RED);
		}
	}
	
	@Override
	public final void onProviderEnabled(String provider){}
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras){}
}
