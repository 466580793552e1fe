/*
 * Drives the camera screen end to end under Robolectric, with DeviceCamera standing in for the
 * hardware. Each test sets fields on the settings singleton before start(). It then uses the base
 * class to press buttons, answer focus and hand over JPEGs. Finally it checks the files in the
 * temporary folder, the EXIF tags, the started intents and the dialogs. Settings are changed
 * before start(), because the tests expect the screen to act on them from the moment it opens.
 * Started intents are read back in the order the screen produced them.
 */
package com.solmero.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraScreenTest extends CameraTestBase {

	@Test
	public void startOpensTheSavedCameraAndTheLicenceRefusalShowsTheStoreDialog() {
		// Camera 1 must already be the saved choice when the screen opens, because the assertion
		// below expects exactly that id to be opened.
		settings().cameraId = 1;
		start();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		// The test expects the screen to copy the camera's picture sizes into the settings and to
		// pick a valid index among them.
		assertEquals(3, settings().supportedPictureSizes.size());
		assertTrue(settings().imageResolutionIdx >= 0);
		AlertDialog licence = dialogSaying(activity.getString(R.string.app_not_valid));
		// The licence dialog must not be cancelable, and its positive button is expected to start
		// an intent whose data names the app's package.
		assertFalse(shadowOf(licence).isCancelable());
		click(licence, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.solmero.camerax"));
	}

	@Test
	public void aCameraThatFailsToOpenOffersRetry() {
		// While busy is set, DeviceCamera.open throws, so the screen is left with no camera and
		// shows the open-error dialog.
		DeviceCamera.busy = true;
		start();
		assertNull(activity.camera);
		// Busy is cleared before the retry click, so the second open succeeds and the screen gets
		// a camera.
		DeviceCamera.busy = false;
		click(dialogSaying(activity.getString(R.string.cam_error_open)), DialogInterface.BUTTON_POSITIVE);
		assertNotNull(activity.camera);
	}

	@Test
	public void twoPressesOfTheCaptureButtonWriteTwoPreviewedPictures() throws Exception {
		start();
		// Each capture yields one file. The counter starts at 000000, so the second picture is
		// pic_000001.jpg and becomes lastImagePath.
		capture();
		capture();
		File[] files = pictures();
		assertEquals(2, files.length);
		assertTrue(new File(folder, "pic_000001.jpg").exists());
		assertEquals(new File(folder, "pic_000001.jpg").getPath(), settings().lastImagePath);
		// One preview intent is queued per capture. getNextStartedActivity takes them in order, so
		// both must name ImagePreviewActivity.
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(ImagePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveOptionsRewriteTheExifAndDrawTheDate() throws Exception {
		// Every save option is switched on at once so that one picture shows them all: orientation
		// and user comment removed, date rewritten, a red @y overlay drawn, the original kept, GPS
		// and shutter sound on.
		settings().removeExifOrientationFlag = true;
		settings().removeExifUserTag = true;
		settings().manualExifDateFix = true;
		settings().enableSuperimposeString = true;
		settings().superimposeString = "@y";
		settings().superimposeColor = 0xffff0000;
		settings().jpegKeepCopyOfOriginalFile = true;
		settings().enableGps = true;
		settings().enableShutterSound = true;
		start();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(9.25);
		// The fake fix goes through the location service. idle() lets it reach the screen before
		// capture, so the camera parameters carry the position.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		idle();
		capture();
		// the camera writes the position and plays the shutter sound
		assertEquals("48.5", activity.camera.getParameters().get("gps-latitude"));
		assertTrue(shadowOf(activity.camera).isShutterSoundEnabled());
		String path = settings().lastImagePath;
		ExifInterface exif = new ExifInterface(path);
		// The camera JPEG carries orientation 6 and a user comment, and both must be gone after
		// saving.
		assertEquals(0, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertNull(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
		// The camera wrote a 2001 date. After the fix, the tag must start with what
		// expandDateFields makes of "@y:" for now: the current year field and a colon.
		assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).startsWith(CameraProSettings.expandDateFields("@y:", new java.util.Date())));
		// The kept copy sits beside the picture, with _original inserted before the extension.
		assertTrue(new File(path.replace(".jpg", "_original.jpg")).exists());
		// the text is drawn in its colour on the blue picture, in the lower half
		Bitmap picture = BitmapFactory.decodeFile(path);
		boolean red = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = picture.getHeight() / 2; y < picture.getHeight(); y++) {
				int c = picture.getPixel(x, y);
				// A pixel counts as red when its red channel beats blue by more than 40. The
				// background 0xff3366cc gives 51 against 204 and fails, while the 0xffff0000 text
				// gives 255 against 0 and passes.
				red |= ((c >> 16) & 0xff) > (c & 0xff) + 40;
			}
		}
		assertTrue(red);
	}

	@Test
	public void volumeKeysShootWhenEnabledAndTheMediaButtonThroughItsReceiver() throws Exception {
		settings().useVolumeKeysAsShutter = true;
		settings().focusMode = "fixed";
		start();
		// Only a down event is sent. With volume keys as shutter, that single event is expected to
		// start a picture.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// deliver dereferences the stored callback, so it throws unless the key press reached
		// takePicture. No focus step is answered here, unlike in capture().
		DeviceCamera.deliver(jpeg());
		idle();
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// The media button goes out as a broadcast, so it reaches the screen only through a
		// registered receiver. idle() runs that delivery.
		activity.sendBroadcast(button);
		idle();
		DeviceCamera.deliver(jpeg());
		idle();
		// One picture is expected per trigger: one from the volume key and one from the media
		// button.
		assertEquals(2, pictures().length);
	}

	@Test
	public void thePreviewShowsThePictureAndTheOthersAndDeletesIt() throws Exception {
		// A two-second preview time feeds the countdown that is checked at the end of the test.
		settings().imagePreviewTime = 2;
		start();
		capture();
		capture();
		// Discards the first capture's preview so that the activity below is built from the second
		// one, for pic_000001.jpg.
		shadowOf(activity).getNextStartedActivity();
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// the picture turned by its EXIF orientation, then the earlier one
		assertEquals(240, preview.previewBitmap.getWidth());
		Gallery strip = (Gallery) preview.findViewById(R.id.prev_gallery);
		assertEquals(2, strip.getAdapter().getCount());
		preview.findViewById(R.id.prev_btnGallery).performClick();
		// The gallery button views the picture being shown, which is the newer one.
		assertTrue(shadowOf(preview).getNextStartedActivity().getData().getPath().endsWith("pic_000001.jpg"));
		preview.findViewById(R.id.prev_btnDelete).performClick();
		assertFalse(new File(folder, "pic_000001.jpg").exists());
		assertTrue(new File(folder, "pic_000000.jpg").exists());
		// Deleting removes only the shown file, and the preview finishes with result code 1.
		assertEquals(1, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());

		// untouched, the countdown closes the next preview
		preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get();
		assertEquals("2s", preview.timerView.getText().toString());
		// idle() alone runs only tasks that are already due. idleFor moves the clock three
		// seconds, past the two-second countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void theLastPictureOpensInTheViewer() throws Exception {
		start();
		capture();
		// Drops the preview intent from the capture, so the next intent read is the viewer's.
		shadowOf(activity).getNextStartedActivity();
		activity.findViewById(R.id.lastPictureButton).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The only picture taken carries counter 000000.
		assertTrue(view.getData().getPath().endsWith("pic_000000.jpg"));
	}

	@Test
	public void theCameraButtonStartsTheAppOnlyWhenItIsTheDefault() {
		Intent press = new Intent(Intent.ACTION_CAMERA_BUTTON);
		// An ordered broadcast to the application rather than to a screen. With the default flag
		// still unset, nothing may start.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(press, null);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Set on the in-memory singleton, which the receiver is expected to read on the next
		// press.
		settings().setCameraProAsDefault = true;
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(press, null);
		idle();
		assertEquals(CameraProActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
