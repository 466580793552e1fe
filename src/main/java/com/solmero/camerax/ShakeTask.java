package com.solmero.camerax;

/**
 * Takes one picture when threshold is below the limit for the shake level: levels 0, 1 and 2 allow
 * 2.0, 0.6 and 0.4.
 */
final class ShakeTask implements Runnable
{
	final AccelerationSensorListener controller;
	private final float threshold;
	
	ShakeTask(AccelerationSensorListener controller, float threshold)
	{
		this.controller = controller;
		this.threshold = threshold;
	}
	
	@Override
	public final void run()
	{
		if (controller.activity.remainingPictures > 0 && controller.activity.settings.cameraMode.equals("antishake"))
		{
			switch (controller.activity.settings.antiShakeSensitivity)
			{
			case 0:
				if (this.threshold < 2.0)
				{
					// Zeroed before takePicture so any later run fails the remainingPictures check
					// and takes no second picture.
					controller.activity.remainingPictures = 0;
					controller.activity.takePicture();
				}
				break;
				
			case 1:
				if (threshold < 0.6)
				{
					controller.activity.remainingPictures = 0;
					controller.activity.takePicture();
				}
				break;
				
			case 2:
				if (threshold < 0.4)
				{
					controller.activity.remainingPictures = 0;
					controller.activity.takePicture();
				}
			}
		}
	}
}
