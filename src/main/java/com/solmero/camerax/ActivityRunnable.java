package com.solmero.camerax;

/**
 * runDelayedTask runs on whichever thread executes this runnable.
 */
final class ActivityRunnable implements java.lang.Runnable 
{
	final CameraProActivity activity;
	
	ActivityRunnable(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.runDelayedTask();
	}
}
