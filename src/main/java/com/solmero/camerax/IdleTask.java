/*
 * A Runnable bound to a CameraProActivity whose run method performs no work.
 */
package com.solmero.camerax;

final class IdleTask implements Runnable
{
	final CameraProActivity activity;
	
	IdleTask(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run(){}
}
