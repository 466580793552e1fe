/*
 * Static helpers that read and write the camera's saturation through string keys of
 * Camera.Parameters. Any exception is turned into a false, 0 or null result rather than thrown.
 */
package com.solmero.camerax;

import android.hardware.Camera;

public final class CameraSaturationHelper {
	public static boolean isSaturationSupported(Camera camera)
	{
		try
		{
			camera.getParameters().getInt("saturation");
			return true;
		}
		catch (Exception e) {}
		return false;
	}

	public static boolean setSaturation(Camera camera, int saturation)
	{
		// Snapshot taken before the change so it can be put back if applying the new value throws.
		Camera.Parameters params = camera.getParameters();
		try
		{
			Camera.Parameters newParams = camera.getParameters();
			newParams.set("saturation", saturation);
			camera.setParameters(newParams);
			return true;
		}
		catch (Exception e)
		{
			camera.setParameters(params);
		}
		return false;
	}

	/**
	 * Tries the known parameter keys for the minimum and maximum saturation.
	 * Returns null when no maximum can be read.
	 */
	public static int[] getSaturationRange(Camera camera)
	{
		String[] minKeys = { "saturation-min", "min-saturation" };
		// Stays 0 when neither minimum key can be read; the first key that parses wins.
		int min = 0;
		for (int i = 0; i < minKeys.length; i++)
		{
			try
			{
				min = camera.getParameters().getInt(minKeys[i]);
				break;
			}
			catch (Exception e) {}
		}

		String[] maxKeys = { "saturation-max", "max-saturation" };
		for (int i = 0; i < maxKeys.length; i++)
		{
			try
			{
				int [] range = new int[2];
				range[0] = min;
				range[1] = camera.getParameters().getInt(maxKeys[i]);
				return range;
			}
			catch (Exception e) {}
		}
		return null;
	}

	public static int getSaturation(Camera camera)
	{
		try
		{
			return camera.getParameters().getInt("saturation");
		}
		catch (Exception e) {}
		// 0 is also the failure result, so an unreadable value looks the same as a real 0.
		return 0;
	}
}
