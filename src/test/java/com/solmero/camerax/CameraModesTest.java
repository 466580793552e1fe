/*
 * Robolectric tests of the capture modes (self timer, anti-shake, time lapse, burst, exposure
 * bracketing and video), driven on the paused main looper. Frames take no time, so only idleFor
 * moves the clock and a test can check that a picture is requested neither early nor late.
 * shotAfter waits until 5 ms before the expected moment, asserts that no JPEG callback is pending,
 * then steps past that moment and lets the fake camera focus and deliver. The video tests read the
 * activity's private recorder by reflection and inspect it through the MediaRecorder shadow.
 */
package com.solmero.camerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class CameraModesTest extends CameraTestBase {

	/** frames take no time, so only the steps below move the clock */
	@Before
	public void framesTakeNoTime() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due.
	 */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Presses the shutter, reports focus as done, then runs the posted work; modes that need focus
	 * first carry on from there.
	 */
	void press() {
		activity.findViewById(R.id.captureButton).performClick();
		focusDone();
		idle();
	}

	/** no picture is asked for before ms have passed, one is right after: returns the exposure it is taken at */
	int shotAfter(long ms) throws Exception {
		// Checks a 10 ms window around ms: nothing is requested at ms - 5, and a request is made
		// by ms + 5. For example, shotAfter(300) checks at 295 and 305.
		idleFor(ms - 5);
		assertNull(DeviceCamera.jpegCallback);
		idleFor(10);
		return shoot();
	}

	/** the camera's part: focus, and the picture; returns the exposure it is taken at */
	int shoot() throws Exception {
		focusDone();
		// Read before the JPEG is delivered, so it is the compensation that was in force while the
		// picture was taken.
		int exposure = activity.camera.getParameters().getExposureCompensation();
		DeviceCamera.deliver(jpeg());
		idle();
		return exposure;
	}

	/**
	 * For example, countdown(5) gives the delay text, " 5 ", the seconds text and "...".
	 */
	String countdown(int seconds) {
		return activity.getString(R.string.cam_delay_info) + " " + seconds + " " + activity.getString(R.string.cam_seconds) + "...";
	}

	@Test
	public void selfTimerCountsDownOnTheCentreLabelAndBeepsTheLastSeconds() throws Exception {
		settings().cameraMode = "selftimer";
		// With a 6 s interval the label reads 5 right after the press and 2 after three more
		// seconds.
		settings().selfTimerInterval = 6;
		start();
		press();
		assertEquals(countdown(5), activity.centerLabel.getText().toString());
		idleFor(3000);
		assertEquals(countdown(2), activity.centerLabel.getText().toString());
		// Three beeps have played by then, and five by the time the picture is taken at 6 s.
		assertEquals(3, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.beep).size());
		shotAfter(3000);
		assertEquals(5, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.beep).size());
		assertEquals(1, pictures().length);
		// The label is hidden once the countdown ends.
		assertEquals(View.GONE, activity.centerLabel.getVisibility());
	}

	@Test
	public void antiShakeShootsOnceTheCameraIsSteadyListeningOnlyMeanwhile() throws Exception {
		// The mode needs an accelerometer to listen to.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager device = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		device.addSensor(accelerometer);
		settings().cameraMode = "antishake";
		settings().antiShakeSensitivity = 1;
		start();
		// The listener is registered only from the press onwards.
		assertFalse(listening(device));
		press();
		assertTrue(listening(device));
		// a shaking camera: the change of the squared magnitude (about 20) is far over the limit
		for (int i = 0; i < 16; i++) {
			// The readings alternate between 9.81 and 10.81 on z.
			accelerate(device, accelerometer, i % 2 == 0 ? 9.81f : 10.81f);
		}
		// held still: the last change leaves the average of 16 readings after 16 steady ones
		for (int i = 0; i < 15; i++) {
			accelerate(device, accelerometer, 10.81f);
		}
		// Fifteen steady readings are not yet enough; the sixteenth asks for the picture.
		assertNull(DeviceCamera.jpegCallback);
		accelerate(device, accelerometer, 10.81f);
		DeviceCamera.deliver(jpeg());
		idle();
		assertEquals(1, pictures().length);
		// Listening stops after the shot.
		assertFalse(listening(device));
	}

	static boolean listening(ShadowSensorManager device) {
		for (SensorEventListener l : device.getListeners()) {
			// Only the anti-shake listener counts, not any other listener on the manager.
			if (l instanceof AccelerationSensorListener) return true;
		}
		return false;
	}

	static void accelerate(ShadowSensorManager device, Sensor sensor, float z) {
		device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(1).setValues(new float[] { 0, 0, z }).build(), sensor);
		// Each reading is followed by 1 ms on the clock so that the posted handling runs.
		idleFor(1);
	}

	@Test
	public void timeLapseShootsEveryIntervalUntilTheCentreLabelIsTapped() throws Exception {
		// A 2 s interval: the first picture follows the press at once, and the next ones come 2001
		// ms apart.
		settings().cameraMode = "timelapse";
		settings().timeLapseInterval = 2;
		start();
		press();
		// The capture button bar is hidden while the series runs.
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutCaptureBtn).getVisibility());
		shoot();
		shotAfter(2001);
		shotAfter(2001);
		// A tap on the centre label stops the series, so ten more seconds bring no request and the
		// bar is shown again.
		activity.centerLabel.performClick();
		idleFor(10000);
		assertNull(DeviceCamera.jpegCallback);
		assertEquals(3, pictures().length);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutCaptureBtn).getVisibility());
	}

	@Test
	public void burstOfThreeWritesThreeFilesBurstDelayApartFocusingFirst() throws Exception {
		// afBurst makes the burst focus before the first picture, and burstDelay 1 puts the other
		// two 1 s apart.
		settings().cameraMode = "burst";
		settings().burstPicCount = 3;
		settings().burstDelay = 1;
		settings().afBurst = true;
		start();
		press();
		assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
		shoot();
		shotAfter(1001);
		shotAfter(1001);
		// No fourth picture is requested once the three files are written.
		idleFor(10000);
		assertNull(DeviceCamera.jpegCallback);
		assertEquals(3, pictures().length);
	}

	@Test
	public void bracketingShootsEachChosenExposureAfterSettlingAndRestoresIt() throws Exception {
		// Compensation from -4 to 4 in steps of 0.5.
		Camera.Parameters range = Camera.open(0).getParameters();
		range.set("min-exposure-compensation", -4);
		range.set("max-exposure-compensation", 4);
		range.set("exposure-compensation-step", "0.5");
		settings().cameraMode = "bracket";
		// The user's own compensation, 1, must be back on the camera after the series.
		settings().exposureCompensationIdx = 1;
		// With these indexes the three pictures are taken at -4, 0 and 4.
		settings().bracketExpCompIdxs = new int[] { 1, 0, 5, 9, 0, 0, 0, 0, 0, 0 };
		// Each picture waits 300 ms to settle, and 2 s pass between pictures, so the later ones
		// come 2300 ms apart.
		settings().bracketingSettlingTime = 300;
		settings().bracketingDelay = 2;
		start();
		press();
		assertEquals(-4, shotAfter(300));
		assertEquals(0, shotAfter(2300));
		assertEquals(4, shotAfter(2300));
		idleFor(10000);
		assertNull(DeviceCamera.jpegCallback);
		assertEquals(3, pictures().length);
		assertEquals(1, activity.camera.getParameters().getExposureCompensation());
		// a series stopped on the centre label gets the exposure back too
		press();
		// A second series is started, and it is stopped 100 ms after its first picture.
		assertEquals(-4, shotAfter(300));
		idleFor(100);
		activity.centerLabel.performClick();
		assertEquals(1, activity.camera.getParameters().getExposureCompensation());
	}

	@After
	public void noExposureRange() {
		// The range lives in the shadow's shared parameters for camera 0, so it is removed again
		// here.
		Camera.Parameters range = Camera.open(0).getParameters();
		range.remove("min-exposure-compensation");
		range.remove("max-exposure-compensation");
	}

	MediaRecorder recorder() throws Exception {
		// recorder is private, so it is read by reflection; it is null while no recording runs,
		// such as between split files.
		Field field = CameraProActivity.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(activity);
	}

	/** video mode on a device whose low-quality profile is 1280x720 MPEG-4 */
	void startVideo() {
		// The profile is 1280x720 H.264 in MPEG-4 at 30 fps and 4,000,000 bit/s, with AAC at
		// 96,000 bit/s, 44,100 Hz and 2 channels.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_LOW,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
		settings().cameraMode = "video";
		start();
		// The first press starts recording.
		activity.findViewById(R.id.captureButton).performClick();
	}

	@Test
	public void videoRecordsWithTheProfileCountsTheTimeAndStopsOnTheSecondPress() throws Exception {
		settings().videoMaxDuration = 60000;
		settings().playVideoAfterRecording = true;
		startVideo();
		ShadowMediaRecorder device = shadowOf(recorder());
		// The first file is number 000000, and its extension follows the output format.
		assertEquals(new File(folder, "vid_000000.mp4").getAbsolutePath(), device.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, device.getState());
		assertSame(activity.camera, device.getCamera());
		assertEquals(1280, device.getVideoWidth());
		assertEquals(44100, device.getAudioSamplingRate());
		assertEquals(60000, device.getMaxDuration());
		// The left label counts the recording time as hh:mm:ss, so two seconds in it reads
		// 00:00:02.
		idleFor(2000);
		assertEquals("00:00:02", activity.leftLabel.getText().toString());
		// The second press releases the recorder; two seconds later the label shows the mode name
		// again.
		activity.findViewById(R.id.captureButton).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, device.getState());
		idleFor(2000);
		assertEquals("video", activity.leftLabel.getText().toString());
		// playVideoAfterRecording starts a viewer for the file that was just written.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(device.getOutputPath())), play.getData());
	}

	@Test
	public void maxDurationWithSplitFilesStartsTheNextFileAfterTheSplitDelay() throws Exception {
		// Split files with a 500 ms gap between them. Expert mode makes the recorder use the
		// settings below instead of the profile's values.
		settings().videoSplitFiles = true;
		settings().videoSplitDelay = 500;
		settings().videoExpertMode = true;
		settings().videoOutputFormat = MediaRecorder.OutputFormat.THREE_GPP;
		settings().videoVideoCodec = MediaRecorder.VideoEncoder.H263;
		settings().videoWidth = 352;
		settings().videoHeight = 288;
		settings().videoVideoFramerate = 15;
		settings().videoAudioSamplingRate = 8000;
		startVideo();
		MediaRecorder first = recorder();
		assertEquals(new File(folder, "vid_000000.3gp").getAbsolutePath(), shadowOf(first).getOutputPath());
		assertEquals(352, shadowOf(first).getVideoWidth());
		assertEquals(15, shadowOf(first).getVideoFrameRate());
		assertEquals(8000, shadowOf(first).getAudioSamplingRate());
		// The output is created on disk, as a finished recording would leave it, before the limit
		// is reported.
		new File(shadowOf(first).getOutputPath()).createNewFile();
		// Reaching the maximum duration ends and releases the current file.
		shadowOf(first).getInfoListener().onInfo(first, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		// There is no recorder during the 500 ms split delay; the next one starts just after it
		// and writes number 000001.
		idleFor(495);
		assertNull(recorder());
		idleFor(10);
		assertEquals(new File(folder, "vid_000001.3gp").getAbsolutePath(), shadowOf(recorder()).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
	}

	@Test
	public void aRecorderErrorShowsTheDialogAndStopsRecording() throws Exception {
		startVideo();
		MediaRecorder failing = recorder();
		// The dialog text starts with the error code in brackets, 1 for
		// MEDIA_RECORDER_ERROR_UNKNOWN, and the failing recorder is released.
		shadowOf(failing).getErrorListener().onError(failing, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		idle();
		assertNotNull(dialogSaying("(1) " + activity.getString(R.string.cam_video_error)));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failing).getState());
		// After 3 s the label is back to the mode name.
		idleFor(3000);
		assertEquals("video", activity.leftLabel.getText().toString());
		// stopped: the next press starts a new recording
		activity.findViewById(R.id.captureButton).performClick();
		// Recording has stopped, so this press starts a new recorder.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
	}
}
