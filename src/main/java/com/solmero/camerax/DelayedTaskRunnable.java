/*
 * Wraps the activity's runDelayedTask call as a Runnable, so it can be passed to anything that
 * accepts one.
 */
package com.solmero.camerax;

/**
 * runDelayedTask runs on whichever thread executes this runnable.
 */
final class DelayedTaskRunnable implements Runnable 
{
	final CameraProActivity activity;
	
	DelayedTaskRunnable(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.runDelayedTask();
	}
}
