/*
 * Turns a fresh key press into a shot: only a down event with no repeats acts, autofocusing first
 * when focus is auto and a self-timer is set, otherwise starting capture directly.
 */
package com.solmero.camerax;

import android.view.KeyEvent;

final class VolumeKeyHandler extends KeyEventHandler
{
	final CameraProActivity activity;
	
	VolumeKeyHandler(CameraProActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void dispatchKey(KeyEvent event)
	{
		final int action = event.getAction();
		event.getKeyCode();
		
		if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			if (activity.isFocusModeAuto() && activity.settings.selfTimerInterval > 0)
				activity.startAutoFocus(true);
			else
				activity.startCapture();
		}
	}
}
