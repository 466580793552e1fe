/*
 * Robolectric tests of the camera screen's menu bar and its controls, run against the DeviceCamera
 * shadow and the start, settings, idle and click helpers of CameraTestBase. A test first writes
 * the values the fake device should offer into camera 0's parameters, then starts the activity. It
 * then drives slot buttons, the control panel, list dialogs and seek bars, and checks the live
 * camera parameters and the stored settings. An @After hook clears the shadow's static camera
 * state so that one test's device cannot leak into the next.
 */
package com.solmero.camerax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/**
 * Legacy graphics mode lets drawOverlay read the drawing calls back through ShadowCanvas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CameraMenuTest extends CameraTestBase {

	/** the shadow keeps the cameras' parameters across tests */
	@After
	public void plainDevice() {
		// The parameter map is static in ShadowCamera, so values set through device() would
		// otherwise carry into later tests.
		ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
		ShadowCamera.clearCameraInfo();
	}

	/** the parameters of camera 0 as the device offers them before the app opens it */
	static Camera.Parameters device() {
		// The camera is released straight away. The tests change the returned object before
		// start(), and the activity finds those values when it opens camera 0.
		Camera camera = Camera.open(0);
		camera.release();
		return camera.getParameters();
	}

	/**
	 * Slot i shows the menu whose id is settings().menuIds[i]; by default White balance, id 105,
	 * sits at slot 5.
	 */
	Button slot(int i) {
		return (Button) ((ViewGroup) activity.findViewById(R.id.menuBar)).getChildAt(i);
	}

	ViewGroup panel() {
		return (ViewGroup) activity.findViewById(R.id.menuPanel);
	}

	/** clicks the value in the open control */
	void pick(String value) {
		// Values are looked up by tag, which holds the raw parameter value such as "daylight". The
		// button text can be decorated, as "[auto]" shows for the current value.
		panel().findViewWithTag(value).performClick();
		idle();
	}

	/**
	 * Sliders alternate with their labels in the panel: bar 0 is child 1 and bar 3 is child 7,
	 * which is why the adjustments panel has 8 children.
	 */
	SeekBar bar(int i) {
		return (SeekBar) panel().getChildAt(2 * i + 1);
	}

	/** clicks the item of the newest list dialog that holds the text */
	static void choose(String text) {
		// Every item whose text contains the given text is clicked, so the text must match only
		// one item.
		ShadowAlertDialog dialog = shadowOf(latest());
		for (int i = 0; i < dialog.getItems().length; i++) {
			if (dialog.getItems()[i].toString().contains(text)) dialog.clickOnItem(i);
		}
		idle();
	}

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The 300x200 size is arbitrary; only the recorded drawing calls are checked, never the
	 * pixels.
	 */
	ShadowCanvas drawOverlay() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		activity.overlayView.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void aSlotOpensItsControlATouchOutsideClosesItAndALongPressReassignsTheSlot() {
		// Two white balance values, so the control shows exactly one button each for auto and
		// daylight.
		device().set("whitebalance-values", "auto,daylight");
		start();
		assertEquals("White balance", slot(5).getText().toString());
		slot(5).performClick();
		// 105 is the white balance menu's id; -1 means that no control is open.
		assertEquals(105, activity.currentMenuId);
		assertEquals(View.VISIBLE, panel().getVisibility());
		assertEquals("[auto]", ((Button) panel().findViewWithTag("auto")).getText().toString());
		// A touch down on the overlay, outside the panel, closes the open control.
		activity.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(-1, activity.currentMenuId);
		assertEquals(View.GONE, panel().getVisibility());

		// A long press opens the list of menus that can be put into the slot; ISO has id 110.
		slot(0).performLongClick();
		choose("ISO");
		assertEquals(110, settings().menuIds[0]);
		assertEquals("ISO", slot(0).getText().toString());
		slot(3).performLongClick();
		// Reset restores the default order 100, 102, 101, 104, 103, 105, 106, 107, so slot 0 shows
		// Mode again.
		choose("Reset menu");
		assertArrayEquals(new int[] { 100, 102, 101, 104, 103, 105, 106, 107 }, settings().menuIds);
		assertEquals("Mode", slot(0).getText().toString());
	}

	@Test
	public void valuesPickedFromTheListsReachTheCameraAndTheSettings() {
		Camera.Parameters device = device();
		device.set("whitebalance-values", "auto,daylight,cloudy-daylight");
		// ISO and metering have no typed getters in Camera.Parameters, so they are set and read as
		// raw keys.
		device.set("iso", "auto");
		device.set("iso-values", "auto,100,400");
		device.set("meter-mode", "meter-center");
		device.set("meter-mode-values", "meter-center,meter-spot");
		// Slots 0 and 1 get the ISO (110) and metering (111) menus before start, so those controls
		// are in the bar.
		settings().menuIds[0] = 110;
		settings().menuIds[1] = 111;
		start();
		slot(5).performClick();
		pick("daylight");
		slot(0).performClick();
		pick("400");
		slot(1).performClick();
		pick("meter-spot");
		// Every pick must reach both the live parameters and the settings that get saved.
		Camera.Parameters p = activity.camera.getParameters();
		assertEquals("daylight", p.getWhiteBalance());
		assertEquals("400", p.get("iso"));
		assertEquals("meter-spot", p.get("meter-mode"));
		assertEquals("daylight", settings().whiteBalance);
		assertEquals("400", settings().isoMode);
		assertEquals("meter-spot", settings().meteringMode);
	}

	@Test
	public void theSeekBarsSetTheExposureAndTheImageAdjustments() {
		Camera.Parameters device = device();
		String[] keys = { "brightness", "contrast", "saturation", "sharpness" };
		// Each adjustment ranges from -3 to 3 around 0, so a bar's progress 0 to 6 maps to
		// progress - 3.
		for (String key : keys) {
			device.set(key, 0);
			device.set(key + "-min", -3);
			device.set(key + "-max", 3);
		}
		start();
		slot(3).performClick();
		// The exposure bar's progress is offset from the compensation: progress 8 lands on index
		// and compensation 2 on this device.
		bar(0).setProgress(8);
		assertEquals(2, settings().exposureCompensationIdx);
		assertEquals(2, activity.camera.getParameters().getExposureCompensation());

		slot(7).performClick();
		// Four sliders, each with a label, make 8 children.
		assertEquals(8, panel().getChildCount());
		// Progress 1 to 4 gives -2, -1, 0 and 1, checked against the settings and against each raw
		// camera key.
		for (int i = 0; i < 4; i++) {
			bar(i).setProgress(i + 1);
		}
		int[] stored = { settings().brightnessAdj, settings().contrastAdj, settings().saturationAdj, settings().sharpnessAdj };
		assertArrayEquals(new int[] { -2, -1, 0, 1 }, stored);
		for (int i = 0; i < 4; i++) {
			assertEquals(i - 2, activity.camera.getParameters().getInt(keys[i]));
		}
	}

	@Test
	public void theResolutionDialogTheZoomDialogAndTheZoomSlider() {
		Camera.Parameters device = device();
		// The ratios are in hundredths (1.0x, 1.5x, 2.0x, 3.0x), and max-zoom 3 is the last index.
		device.set("zoom-supported", "true");
		device.set("zoom-ratios", "100,150,200,300");
		device.set("max-zoom", 3);
		device.set("zoom", 0);
		// Slot 0 gets the zoom dialog (112); showZoomSlider makes the slider visible.
		settings().menuIds[0] = 112;
		settings().showZoomSlider = true;
		start();
		slot(6).performClick();
		// The picked resolution is stored as an index, 2 for 800x600, and shown at the end of the
		// left label.
		choose("800x600");
		assertEquals(2, settings().imageResolutionIdx);
		assertEquals(800, activity.camera.getParameters().getPictureSize().width);
		assertTrue(activity.leftLabel.getText().toString().endsWith("800x600"));

		slot(0).performClick();
		// Child 1 of the dialog's view is the ratio field; 2.0 maps to zoom index 2, the index of
		// ratio 200.
		AlertDialog zoom = latest();
		((EditText) ((ViewGroup) shadowOf(zoom).getView()).getChildAt(1)).setText("2.0");
		click(zoom, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, activity.camera.getParameters().getZoom());

		SeekBar slider = (SeekBar) activity.findViewById(R.id.zoomSlider);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// The slider's progress is scaled to a zoom index: 5 lands on index 1 here.
		slider.setProgress(5);
		assertEquals(1, activity.camera.getParameters().getZoom());
	}

	@Test
	public void theCameraControlSwitchesToTheFrontCamera() {
		// Camera 1 gets facing 1, the front-facing constant, so the camera control offers to
		// switch to it.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		settings().menuIds[0] = 113;
		start();
		slot(0).performClick();
		pick(activity.getString(R.string.set_front_camera));
		assertEquals(1, settings().cameraId);
		// Switching stores the id, opens that camera and restarts the preview.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(activity.camera).isPreviewing());
	}

	/**
	 * Sets the two values a preset is later checked for: white balance and the exposure bar.
	 */
	void whiteBalanceAndExposure(String whiteBalance, int progress) {
		slot(5).performClick();
		pick(whiteBalance);
		slot(3).performClick();
		bar(0).setProgress(progress);
	}

	/**
	 * With the presets menu (114) in slot 0, the list's positive button opens the add dialog,
	 * whose view is the name field itself.
	 */
	void addPreset(String name) {
		slot(0).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog add = latest();
		((EditText) shadowOf(add).getView()).setText(name);
		click(add, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aSavedPresetLoadsBackAfterARestartAndRemoveTakesThePickedOne() throws Exception {
		// The day preset holds daylight with progress 8, which gives exposure 2; dusk holds
		// cloudy-daylight with progress 4.
		device().set("whitebalance-values", "auto,daylight,cloudy-daylight");
		settings().menuIds[0] = 114;
		start();
		whiteBalanceAndExposure("daylight", 8);
		addPreset("day");
		whiteBalanceAndExposure("cloudy-daylight", 4);
		addPreset("dusk");

		// The activity is destroyed and freshSettings() runs before the restart, so everything
		// below has to come from what was saved.
		controller.pause().stop().destroy();
		freshSettings();
		start();
		// The last values set before the restart, from the dusk step, are back on the camera.
		assertEquals("cloudy-daylight", activity.camera.getParameters().getWhiteBalance());
		// Loading day puts both daylight and exposure 2 back into the settings and onto the
		// camera.
		slot(0).performClick();
		choose("day");
		assertEquals("daylight", settings().whiteBalance);
		assertEquals(2, settings().exposureCompensationIdx);
		assertEquals("daylight", activity.camera.getParameters().getWhiteBalance());
		assertEquals(2, activity.camera.getParameters().getExposureCompensation());

		slot(0).performClick();
		// The neutral button switches the list to removal; picking day removes it and leaves only
		// dusk.
		click(latest(), DialogInterface.BUTTON_NEUTRAL);
		choose("day");
		assertEquals(1, settings().presets.size());
		assertEquals("dusk", ((SettingsSnapshot) settings().presets.get(0)).name);
	}

	@Test
	public void theGridAndTheCompassDrawWhenSwitchedOnAndTheCompassListensOnlyWhileShown() {
		// An orientation sensor is registered so that the compass has something to listen to.
		ShadowSensorManager shadowSensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowSensors.addSensor(compass);
		start();
		// Both are off by default: no lines are drawn and no sensor listener is registered.
		assertEquals(0, drawOverlay().getLinePaintHistoryCount());
		assertTrue(shadowSensors.getListeners().isEmpty());

		// back from the settings screen with both switched on
		controller.pause();
		// Changed while paused, so it is onResume that has to apply them.
		settings().enableGrid = true;
		settings().nrGridCells = 3;
		settings().enableCompass = true;
		controller.resume();
		idle();
		assertEquals(1, shadowSensors.getListeners().size());
		// A heading of 90 degrees is sent to the compass listener.
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setTimestamp(1).setValues(new float[] { 90, 0, 0 }).build());
		ShadowCanvas canvas = drawOverlay();
		// 3 cells need 2 lines each way, 4 in all; the compass adds one line, one circle and the
		// heading text 90.
		assertEquals(4 + 1, canvas.getLinePaintHistoryCount());
		assertEquals(1, canvas.getCirclePaintHistoryCount());
		assertEquals("90", canvas.getDrawnTextEvent(0).text);

		// Pausing has to unregister the compass listener.
		controller.pause();
		assertTrue(shadowSensors.getListeners().isEmpty());
	}

	@Test
	public void aTouchOnTheViewfinderFocusesThereAndCapturesOnceFocused() throws Exception {
		// With this setting the focus result itself triggers the picture.
		settings().captureAfterTouchFocus = true;
		start();
		float x = activity.overlayView.getWidth() / 2f;
		float y = activity.overlayView.getHeight() / 2f;
		// A tap at the centre starts autofocus at that point and draws one focus rectangle there.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		assertEquals(x, activity.focusX, 0.5f);
		assertEquals(1, drawOverlay().getRectPaintHistoryCount());
		// No picture is requested until focus completes.
		assertNull(DeviceCamera.jpegCallback);
		// Once focus is reported, the delivered JPEG is written, which gives one file.
		focusDone();
		DeviceCamera.deliver(jpeg());
		idle();
		assertEquals(1, pictures().length);
	}

	@Test
	public void theHistogramCountsTheLuminanceOfThePreviewFrames() {
		settings().showHistogram = true;
		start();
		HistogramView histogram = (HistogramView) activity.findViewById(R.id.histogram);
		assertEquals(View.VISIBLE, histogram.getVisibility());
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		// The frame has width*height*3/2 bytes, and only the first width*height, the luminance
		// part, are set to 200.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 200);
		shadowOf(activity.camera).invokePreviewCallback(frame);
		final float[][] drawn = new float[1][];
		// A Canvas subclass keeps a copy of the lines array the view draws, since drawLines is all
		// that is checked.
		histogram.draw(new Canvas(Bitmap.createBitmap(histogram.getWidth(), histogram.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLines(float[] lines, Paint paint) {
				drawn[0] = lines.clone();
			}
		});
		// one bar of four floats per bin; all pixels are in bin 200 / 4 = 50, which reaches the top
		assertTrue(histogram.getHeight() > 0);
		// Index bin * 4 + 1 is a bar's first y: 0 for the full bin 50, and the view's height for
		// the empty bin 49.
		assertEquals(0f, drawn[0][50 * 4 + 1], 0f);
		assertEquals(histogram.getHeight(), drawn[0][49 * 4 + 1], 0f);
	}

	@Test
	public void theOptionsMenuOpensSettingsInfoAndWebsiteAndLeavingAsksFirst() {
		// askBeforeExit makes both the back key and the exit item ask before leaving.
		settings().askBeforeExit = true;
		start();
		// Menu items 1 to 4 are settings, info, website and exit; the website item asks first and
		// then opens an http link.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(SettingsViewTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(2);
		assertEquals(InfoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(3);
		click(dialogSaying(activity.getString(R.string.cam_website_ask)), DialogInterface.BUTTON_POSITIVE);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());

		// No keeps the activity running, while Yes on the exit item's question finishes it.
		activity.onBackPressed();
		click(dialogSaying(activity.getString(R.string.cam_exit_ask)), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		shadowOf(activity).clickMenuItem(4);
		click(dialogSaying(activity.getString(R.string.cam_exit_ask)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
