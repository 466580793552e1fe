/*
 * Replaces the camera for tests. open fails while busy is set and otherwise records the opened
 * camera. takePicture only stores the JPEG callback, and deliver later hands that callback a
 * picture together with the recorded camera.
 */
package com.solmero.camerax;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's part of the camera in tests: takePicture keeps the JPEG callback until the test
 * hands it a picture, and a busy camera fails to open.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static Camera.PictureCallback jpegCallback;
	static Camera lastCamera;
	static boolean busy;

	@Implementation
	protected static Camera open(int cameraId) {
		if (busy) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		lastCamera = ShadowCamera.open(cameraId);
		return lastCamera;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		jpegCallback = jpeg;
	}

	/** hands the waiting callback the picture, as the camera does once it has taken it */
	static void deliver(byte[] jpeg) {
		Camera.PictureCallback callback = jpegCallback;
		// Cleared before the call, so a takePicture made inside the callback keeps its new
		// callback, and a second deliver without one fails.
		jpegCallback = null;
		callback.onPictureTaken(jpeg, lastCamera);
	}
}
