/*
 * Gives the camera-screen tests a clean start and plays the device's role. freshSettings runs
 * before each test: it drops the settings singleton, clears DeviceCamera's static state, and
 * points image and video storage at a new temporary folder with counter names. start() must come
 * before capture(), which uses the activity and its camera. capture() presses the button, answers
 * autofocus, then delivers a JPEG and runs the main looper.
 */
package com.solmero.camerax;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Starts the camera screen on a fresh settings store and plays the camera's part. */
public abstract class CameraTestBase {
	ActivityController<CameraProActivity> controller;
	CameraProActivity activity;
	File folder;

	@Before
	public void freshSettings() throws Exception {
		// Nulling the static instance makes the next settings() call build a new object, so no
		// values carry over from an earlier test.
		Field instance = CameraProSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// DeviceCamera keeps static state, which would otherwise survive from one test to the
		// next.
		DeviceCamera.busy = false;
		DeviceCamera.jpegCallback = null;
		folder = Files.createTempDirectory("pictures").toFile();
		settings().imgStoragePath = folder.getPath();
		settings().imgStorageFn = "pic_@COUNTER";
		settings().videoStoragePath = folder.getPath();
		settings().videoStorageFn = "vid_@COUNTER";
	}

	CameraProSettings settings() {
		return CameraProSettings.getInstance(RuntimeEnvironment.getApplication());
	}

	CameraProActivity start() {
		controller = Robolectric.buildActivity(CameraProActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** the newest shown dialog whose message starts with the text */
	static AlertDialog dialogSaying(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog backwards and skips dismissed ones. It returns null when
		// none matches, and click then fails on that null.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				CharSequence message = shadowOf((AlertDialog) shown.get(i)).getMessage();
				if (message != null && message.toString().startsWith(text)) return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		// Runs only the tasks already due on the main looper; delayed tasks need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** presses the capture button and does the camera's part: focus, then the picture */
	void capture() throws Exception {
		activity.findViewById(R.id.captureButton).performClick();
		// Focus is answered before delivery, because deliver fails unless takePicture has already
		// stored its callback.
		focusDone();
		DeviceCamera.deliver(jpeg());
		idle();
	}

	void focusDone() {
		if (shadowOf(activity.camera).hasRequestedAutoFocus()) {
			shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		}
	}

	File[] pictures() {
		// Counts every .jpg name, kept _original copies included.
		return folder.listFiles((dir, name) -> name.endsWith(".jpg"));
	}

	/** a real JPEG with the tags a camera writes */
	static byte[] jpeg() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		File file = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// Orientation 6, a comment and an old date give the save options something to remove or
		// rewrite.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "from the camera");
		exif.setAttribute(ExifInterface.TAG_DATETIME, "2001:01:01 00:00:00");
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}
}
