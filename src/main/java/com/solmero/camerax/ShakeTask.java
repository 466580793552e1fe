/*
 * Runs one anti-shake check against the acceleration reading it was created with: when pictures
 * remain and the camera mode is antishake, it clears remainingPictures before calling takePicture,
 * so a later task finds none left and skips. Sensitivity values other than 0, 1 and 2 take no
 * picture.
 */
package com.solmero.camerax;

/**
 * Takes one picture when accelerationChange is below the limit for the shake level: levels 0, 1 and 2 allow
 * 2.0, 0.6 and 0.4.
 */
final class ShakeTask implements Runnable
{
	final AccelerationSensorListener listener;
	private final float accelerationChange;
	
	ShakeTask(AccelerationSensorListener listener, float accelerationChange)
	{
		this.listener = listener;
		this.accelerationChange = accelerationChange;
	}
	
	@Override
	public final void run()
	{
		// equals is called on cameraMode, so that setting must be non-null here.
		if (listener.activity.remainingPictures > 0 && listener.activity.settings.cameraMode.equals("antishake"))
		{
			switch (listener.activity.settings.antiShakeSensitivity)
			{
			case 0:
				if (this.accelerationChange < 2.0)
				{
					listener.activity.remainingPictures = 0;
					listener.activity.takePicture();
				}
				break;
				
			// Example: a reading of 0.5 fires at level 1 (below 0.6) but not at level 2 (not below
			// 0.4).
			case 1:
				if (accelerationChange < 0.6)
				{
					listener.activity.remainingPictures = 0;
					listener.activity.takePicture();
				}
				break;
				
			case 2:
				if (accelerationChange < 0.4)
				{
					listener.activity.remainingPictures = 0;
					listener.activity.takePicture();
				}
			}
		}
	}
}
