/*
 * Runs the camera screen. onCreate finds the views and builds the listeners; onResume opens the
 * camera through startCamera and registers the sensors, location and media button; onPause undoes
 * all of this, releases the camera and saves the settings. Picture modes go from startCapture
 * through takePicture to onPictureTaken, which saves the file and schedules the next step of a
 * series, handled by runDelayedTask. Video goes through startVideoRecording and
 * stopVideoRecording. The helper runnables and listeners built here read and write the shared
 * fields, chiefly remainingPictures, countdownSeconds, countdownRunnable, the focus flags and
 * currentMenuId.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The camera screen and launcher. It opens the camera with the stored settings, runs the
 * viewfinder and every capture mode, and creates and registers the listeners and runnables of the
 * screen.
 */
public class CameraProActivity extends Activity implements Camera.PictureCallback, Camera.AutoFocusCallback,
		Camera.PreviewCallback, View.OnClickListener, View.OnLongClickListener, DialogInterface.OnClickListener {

	/** ids of the menu controls, see refreshMenuButtons; 117 resets the slots */
	static final int[] MENU_IDS = { 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 117 };
	/**
	 * Names at the same positions as MENU_IDS. menuName finds a name by its id's position, so both
	 * arrays must keep the same length and order.
	 */
	static final String[] MENU_NAMES = { "Mode", "Flash", "Focus", "Scene", "Exposure", "White balance", "Resolution",
		"Image", "Effect", "Anti-banding", "ISO", "Metering", "Zoom", "Camera", "Presets", "Reset menu" };
	/**
	 * The values of settings.cameraMode that startCapture, runDelayedTask, takePicture and
	 * onPictureTaken compare against. Control 100 offers them as its list.
	 */
	static final String[] CAMERA_MODES = { "normal", "selftimer", "antishake", "timelapse", "burst", "bracket", "video" };

	/**
	 * Holds the stored options and also the camera capabilities that startCamera writes in each
	 * time a camera opens.
	 */
	CameraProSettings settings = null;
	Camera camera = null;
	/**
	 * Created with the activity. All countdown, series and preview-restart runnables go through
	 * it, so removeCallbacks on it can cancel the posted countdownRunnable.
	 */
	Handler handler = new Handler();
	SoundPool soundPool = null;
	/**
	 * The id returned by soundPool.load in onCreate. The sound is loaded asynchronously and
	 * SoundLoadListener is told when it is ready.
	 */
	int beepSoundId = 0;

	TextView centerLabel = null;
	TextView leftLabel = null;
	TextView rightLabel = null;
	Button focusButton = null;
	OverlayView overlayView = null;
	private HistogramView histogramView = null;
	private SurfaceView viewfinder = null;
	private LinearLayout menuPanel = null;
	private SeekBar zoomSlider = null;
	/**
	 * Slot i shows the control settings.menuIds[i]; onCreate fills the array from the layout.
	 */
	private Button[] menuButtons = new Button[8];

	/** the countdown, recording timer or next-shot task that is posted now */
	Runnable countdownRunnable = new IdleTask(this);
	/**
	 * Seconds counted by the posted countdown runnable. It is 0 for the first shot of a time-lapse
	 * or burst, the interval for later shots, and the elapsed time while recording.
	 */
	int countdownSeconds = 0;
	/**
	 * Pictures still to take. Above zero means a capture is running, so startCapture ignores new
	 * requests. A time-lapse keeps it at 1 because onPictureTaken never lowers it in that mode.
	 */
	int remainingPictures = 0;
	/** id of the open menu control, -1 if none */
	int currentMenuId = -1;
	/**
	 * Device orientation in degrees; takePicture rounds it to a quarter turn for the picture
	 * rotation.
	 */
	int orientation = 0;
	IntMovingAverage orientationAverage = new IntMovingAverage();
	FloatMovingAverage accelerationChangeAverage = new FloatMovingAverage();
	/**
	 * Last acceleration magnitude for the anti-shake wait. startCapture resets it to 0 so a new
	 * wait does not compare against the previous run.
	 */
	float previousMagnitude = 0.0f;
	float compassHeading = 0.0f;
	int compassAccuracy = 0;
	Location lastLocation = null;
	/**
	 * Set by refreshSettingsUi: only auto or macro focus with the focus rectangle shown allows
	 * touch focus.
	 */
	boolean touchFocusEnabled = false;
	/**
	 * True when the recording profile is wider than the preview, as measured in
	 * startVideoRecording.
	 */
	boolean useHighResVideo = false;
	/**
	 * True when setZoomFromProgress chose a zoom step above the first.
	 */
	boolean useTakePictureZoom = false;

	/** focus rectangle position on the overlay, -1 if none, and its state */
	float focusX = -1;
	float focusY = -1;
	/**
	 * While true the overlay draws a running focus; onAutoFocus clears it and stores the result in
	 * focusSuccess.
	 */
	boolean focusing = false;
	boolean focusSuccess = false;
	/** whether the capture starts once the auto focus has finished */
	private boolean captureAfterFocus = false;
	/** whether the picture of a running capture is taken once the auto focus has finished */
	private boolean shootAfterFocus = false;
	/** next bracketing position and the exposure to restore afterwards */
	private int bracketPosition = 0;
	/**
	 * The exposure index at the start of a bracketing series. It is written back when the series
	 * ends or is stopped.
	 */
	private int bracketRestoreIdx = 0;

	private MediaRecorder recorder = null;
	private String videoPath = null;
	/**
	 * True from a successful recorder.start until stopVideoRecording; onPause and onBackPressed
	 * check it.
	 */
	private boolean recording = false;

	private SensorManager sensorManager = null;
	private AccelerationSensorListener accelerationListener = null;
	private CompassListener compassListener = null;
	private OrientationListener orientationListener = null;
	private LocationManager locationManager = null;
	private LocationUpdateListener locationListener = null;
	private ComponentName mediaButtonReceiver = null;
	/**
	 * Kept so the shared dialog onClick can tell the exit dialog's OK button from the preset
	 * dialog's buttons.
	 */
	private AlertDialog exitDialog = null;
	/**
	 * Installed into MediaButtonControlReceiver.keyHandler only while the activity is resumed, and
	 * used by onKeyDown for the volume keys.
	 */
	private VolumeKeyHandler volumeKeyHandler = null;

	/** megapixel label of a picture size, e.g. "5.0 MP" */
	static String formatMegapixels(Camera.Size size) {
		// Example: 2592x1944 gives 5038848 / 1000000 = 5.04, shown as "5.0 MP". String.format uses
		// the default locale, so the separator may be a comma.
		return String.format("%.1f MP", size.width * size.height / 1000000.0f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this window is shown, so a countdown or series is not cut off
		// by the screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);
		settings = CameraProSettings.getInstance(this);

		viewfinder = (SurfaceView) findViewById(R.id.viewfinder);
		overlayView = (OverlayView) findViewById(R.id.overlay);
		// Gives the overlay access to the focus fields it draws.
		overlayView.activity = this;
		histogramView = (HistogramView) findViewById(R.id.histogram);
		centerLabel = (TextView) findViewById(R.id.centerLabel);
		leftLabel = (TextView) findViewById(R.id.leftLabel);
		rightLabel = (TextView) findViewById(R.id.rightLabel);
		focusButton = (Button) findViewById(R.id.focusButton);
		menuPanel = (LinearLayout) findViewById(R.id.menuPanel);
		zoomSlider = (SeekBar) findViewById(R.id.zoomSlider);
		// Slot ids in order. Index i becomes both the IndexClickListener index and the view tag
		// that onLongClick reads back as an Integer.
		int[] slotIds = { R.id.menu0, R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6, R.id.menu7 };
		for (int i = 0; i < menuButtons.length; i++) {
			menuButtons[i] = (Button) findViewById(slotIds[i]);
			menuButtons[i].setOnClickListener(new IndexClickListener(this, i));
			menuButtons[i].setOnLongClickListener(this);
			menuButtons[i].setTag(Integer.valueOf(i));
		}

		findViewById(R.id.captureButton).setOnClickListener(this);
		findViewById(R.id.lastPictureButton).setOnClickListener(new LastPictureClickListener(this));
		focusButton.setOnClickListener(this);
		overlayView.setOnTouchListener(new CaptureTouchListener(this));
		findViewById(R.id.menuBar).setOnTouchListener(new TouchActionListener(this));
		zoomSlider.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));

		// One stream at a time on the notification stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		beepSoundId = soundPool.load(this, R.raw.beep, 1);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerationListener = new AccelerationSensorListener(this);
		compassListener = new CompassListener(this);
		orientationListener = new OrientationListener(this, this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationUpdateListener(this);
		volumeKeyHandler = new VolumeKeyHandler(this);
		// Component registered as the media button receiver in onResume and unregistered in
		// onPause.
		mediaButtonReceiver = new ComponentName(this, MediaButtonControlReceiver.class);

		// the licence check; its refusal shows the not-valid dialog
		new com.a.a.a.a.LicenseChecker().checkAccess(new LicenseCheckListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Locked to landscape unless UI orientation is enabled.
		setRequestedOrientation(settings.enableUiOrientation ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		startCamera();
		// the orientation turns the pictures; the virtual horizon also shows it
		orientationListener.enable();
		if (settings.enableCompass) {
			// The orientation sensor at UI rate feeds the compass heading and accuracy fields.
			sensorManager.registerListener(compassListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
		}
		if (settings.enableGps) {
			try {
				// Asks for GPS updates at most every 1000 ms with no minimum distance. A missing
				// provider throws, which is logged and leaves the location unused.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
			} catch (Exception e) {
				Log.e("CameraPro", "No location provider.");
			}
		}
		if (settings.useMediaButtonForCapturing) {
			// The receiver finds the handler through this static field, which onPause sets back to
			// null.
			MediaButtonControlReceiver.keyHandler = volumeKeyHandler;
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The recorder holds the unlocked camera, so it must stop before the camera is released
		// below.
		if (recording) {
			stopVideoRecording();
		}
		// Cancels any countdown or series and the anti-shake listener, so no posted task fires
		// after the camera is gone.
		clearMenuState();
		orientationListener.disable();
		sensorManager.unregisterListener(compassListener);
		locationManager.removeUpdates(locationListener);
		MediaButtonControlReceiver.keyHandler = null;
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		if (camera != null) {
			// Removes the preview callback first so onPreviewFrame no longer runs for a camera
			// being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Settings are saved on every pause, including the camera capabilities and indexes set in
		// startCamera.
		settings.saveSettings(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The sound pool lives from onCreate to onDestroy, across pause and resume.
		soundPool.release();
	}

	/** opens the camera with the stored id and settings and starts the viewfinder */
	void startCamera() {
		// Releases any camera still held, so this method can run again to switch cameras or retry
		// after an error.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		try {
			camera = Camera.open(settings.cameraId);
			Camera.Parameters parameters = camera.getParameters();
			// the camera's capabilities, read by the settings screens and the menu controls
			settings.supportedPictureSizes = parameters.getSupportedPictureSizes();
			settings.supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			settings.minExposureCompensation = parameters.getMinExposureCompensation();
			settings.maxExposureCompensation = parameters.getMaxExposureCompensation();
			settings.zoomSupported = parameters.isZoomSupported();
			// Both bounds being 0 means the camera has no exposure compensation.
			settings.exposureCompensationSupported = settings.minExposureCompensation != 0 || settings.maxExposureCompensation != 0;
			settings.exposureCompensationStep = parameters.getExposureCompensationStep();
			// An index outside the list, such as the -1 set on a camera switch, is replaced by the
			// position of the camera's current picture size. The loop does not break, so the last
			// match wins; with no match the index stays 0.
			if (settings.imageResolutionIdx < 0 || settings.imageResolutionIdx >= settings.supportedPictureSizes.size()) {
				Camera.Size current = parameters.getPictureSize();
				settings.imageResolutionIdx = 0;
				for (int i = 0; i < settings.supportedPictureSizes.size(); i++) {
					if (current.equals(settings.supportedPictureSizes.get(i))) {
						settings.imageResolutionIdx = i;
					}
				}
			}
			// The stored values go into the parameters and are written in one call. After that,
			// restoreCameraSettings sets the values that its helpers handle through the camera
			// itself.
			applySettings(parameters);
			camera.setParameters(parameters);
			restoreCameraSettings();
			// The display surface must be set before startPreview for frames to appear.
			camera.setPreviewDisplay(viewfinder.getHolder());
			camera.startPreview();
			if (settings.showHistogram) {
				updateHistogram();
			}
		} catch (Exception e) {
			Log.e("CameraPro", "Error opening the camera: " + e);
			if (camera != null) {
				camera.release();
				camera = null;
			}
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.cam_error_open))
				.setPositiveButton(getResources().getString(R.string.cam_retry), new RetryDialogListener(this)).show();
			return;
		}
		// Reached only after a successful open, so the UI reads a valid camera.
		refreshSettingsUi();
	}

	/** writes the stored settings into the parameters, each only where the camera supports it */
	void applySettings(Camera.Parameters parameters) {
		// Each setter runs only when the camera lists the stored value. A null list, meaning the
		// camera lacks the feature, or a null value leaves the camera's own setting in place.
		if (contains(parameters.getSupportedFlashModes(), settings.flashMode)) parameters.setFlashMode(settings.flashMode);
		if (contains(parameters.getSupportedFocusModes(), settings.focusMode)) parameters.setFocusMode(settings.focusMode);
		if (contains(parameters.getSupportedSceneModes(), settings.sceneMode)) parameters.setSceneMode(settings.sceneMode);
		if (contains(parameters.getSupportedWhiteBalance(), settings.whiteBalance)) parameters.setWhiteBalance(settings.whiteBalance);
		if (contains(parameters.getSupportedColorEffects(), settings.colorEffect)) parameters.setColorEffect(settings.colorEffect);
		if (contains(parameters.getSupportedAntibanding(), settings.antiBandMode)) parameters.setAntibanding(settings.antiBandMode);
		// An out-of-range index is skipped here, so the camera keeps its current picture size.
		if (settings.supportedPictureSizes != null && settings.imageResolutionIdx >= 0 && settings.imageResolutionIdx < settings.supportedPictureSizes.size()) {
			Camera.Size size = (Camera.Size) settings.supportedPictureSizes.get(settings.imageResolutionIdx);
			parameters.setPictureSize(size.width, size.height);
		}
		// 0 is the camera's own preview size, k the k-th supported one
		if (settings.supportedPreviewSizes != null && settings.previewResolutionIdx > 0 && settings.previewResolutionIdx <= settings.supportedPreviewSizes.size()) {
			Camera.Size size = (Camera.Size) settings.supportedPreviewSizes.get(settings.previewResolutionIdx - 1);
			parameters.setPreviewSize(size.width, size.height);
		}
		// A stored index outside the camera's range is ignored, not clamped.
		if (settings.exposureCompensationIdx >= parameters.getMinExposureCompensation() && settings.exposureCompensationIdx <= parameters.getMaxExposureCompensation()) {
			parameters.setExposureCompensation(settings.exposureCompensationIdx);
		}
		// JPEG quality is written without a range check; savePicture also uses it when
		// re-encoding.
		parameters.setJpegQuality(settings.jpegQuality);
	}

	private static boolean contains(List list, String value) {
		// False for a null list or value, so callers need no null checks of their own.
		return list != null && value != null && list.contains(value);
	}

	/** applies the settings that the camera takes through its own keys: ISO, metering and the adjustments */
	void restoreCameraSettings() {
		IsoControl.setIso(camera, settings.isoMode);
		MeteringControl.setMetering(camera, settings.meteringMode);
		if (CameraBrightness.isSupported(camera)) CameraBrightness.setBrightness(camera, settings.brightnessAdj);
		if (CameraContrast.isContrastSupported(camera)) CameraContrast.setContrast(camera, settings.contrastAdj);
		if (CameraSaturationHelper.isSaturationSupported(camera)) CameraSaturationHelper.setSaturation(camera, settings.saturationAdj);
		if (CameraSharpness.isSharpnessSupported(camera)) CameraSharpness.setSharpness(camera, settings.sharpnessAdj);
	}

	boolean isFocusModeAuto() {
		// Both modes need an explicit autoFocus call. This gates the focus button, touch focus and
		// focusing before a capture.
		return Camera.Parameters.FOCUS_MODE_AUTO.equals(settings.focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(settings.focusMode);
	}

	/** shows the settings on the screen: buttons, labels, overlay and zoom slider */
	void refreshSettingsUi() {
		LinearLayout captureLayout = (LinearLayout) findViewById(R.id.linearLayoutCaptureBtn);
		// 0 right, 1 left, 2 bottom
		int[] gravities = { Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL };
		((FrameLayout.LayoutParams) captureLayout.getLayoutParams()).gravity = gravities[Math.max(0, Math.min(2, settings.captureButtonMode))];
		// The gravity is changed on the existing layout params, so a new layout pass is needed to
		// apply it.
		captureLayout.requestLayout();
		findViewById(R.id.captureButton).setVisibility(settings.showCaptureButton ? View.VISIBLE : View.GONE);
		boolean focusAuto = isFocusModeAuto();
		focusButton.setVisibility(focusAuto && settings.showFocusingButton ? View.VISIBLE : View.GONE);
		// onTouchEvent also needs enableTouchFocus before it focuses.
		touchFocusEnabled = focusAuto && settings.showFocusingRect;
		int design = settings.getDesignButtonResource();
		findViewById(R.id.captureButton).setBackgroundResource(design);
		focusButton.setBackgroundResource(design);
		findViewById(R.id.lastPictureButton).setBackgroundResource(design);
		histogramView.setVisibility(settings.showHistogram ? View.VISIBLE : View.GONE);
		zoomSlider.setVisibility(settings.showZoomSlider && settings.zoomSupported ? View.VISIBLE : View.GONE);
		if (settings.zoomSupported && camera != null) {
			// The slider maximum comes from the camera's zoom ratios, so it can only be set while
			// a camera is open.
			zoomSlider.setMax(getMaxZoomProgress());
		}
		rightLabel.setText(settings.enableGps ? "GPS" : "");
		// The label turns green once any location has arrived.
		rightLabel.setTextColor(lastLocation != null ? Color.GREEN : Color.RED);
		refreshMenuButtons();
		updateCaptureInfo();
		overlayView.invalidate();
	}

	/** shows the camera mode and the picture resolution on the left label */
	void updateCaptureInfo() {
		// While recording, the left label shows the timer and is not overwritten.
		if (!recording) {
			leftLabel.setText(settings.cameraMode);
			updateResolutionText();
		}
	}

	void updateResolutionText() {
		// In video mode, or with no valid size, the label keeps just the mode name that
		// updateCaptureInfo set.
		if (settings.cameraMode.equals("video") || settings.supportedPictureSizes == null
				|| settings.imageResolutionIdx < 0 || settings.imageResolutionIdx >= settings.supportedPictureSizes.size()) {
			return;
		}
		Camera.Size size = (Camera.Size) settings.supportedPictureSizes.get(settings.imageResolutionIdx);
		// Example: "burst 5.0 MP 2592x1944".
		leftLabel.setText(settings.cameraMode + " " + formatMegapixels(size) + " " + size.width + "x" + size.height);
	}

	/** the eight slots show the names of their controls */
	void refreshMenuButtons() {
		for (int i = 0; i < menuButtons.length; i++) {
			// An id not found in MENU_IDS shows as "-".
			menuButtons[i].setText(settings.showMenuText ? menuName(settings.menuIds[i]) : "");
			menuButtons[i].setBackgroundResource(settings.getDesignButtonResource());
			// The background alpha is applied again on every refresh because the background
			// resource was just set anew.
			menuButtons[i].getBackground().setAlpha(settings.menuAlpha);
		}
	}

	private static String menuName(int id) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_IDS[i] == id) return MENU_NAMES[i];
		}
		return "-";
	}

	// ---------------------------------------------------------------------------------------
	// capture

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.captureButton) {
			hideMenu();
			// Video starts or stops at once without focusing. In auto or macro focus, pictures
			// focus first, and onAutoFocus then calls startCapture.
			if (settings.cameraMode.equals("video")) {
				startCapture();
			} else if (isFocusModeAuto()) {
				startAutoFocus(true);
			} else {
				startCapture();
			}
		} else if (v.getId() == R.id.focusButton) {
			startAutoFocus(false);
		} else {
			// Any other view is a value button from showValues, whose tag holds the plain value
			// string.
			selectMenuValue(v.getTag());
		}
	}

	/** starts a capture in the camera mode: one picture, a countdown, a series or a video */
	void startCapture() {
		if (camera == null) {
			return;
		}
		String mode = settings.cameraMode;
		if (mode.equals("video")) {
			// The same call toggles recording: it stops a running recording or starts a new one.
			if (recording) {
				stopVideoRecording();
			} else if (settings.useNativeVideoCameraApp) {
				// Hands video to an external app with request code 2; no recorder is used here.
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2);
			} else {
				startVideoRecording();
			}
			return;
		}
		// A running picture capture ignores new requests until it ends or clearMenuState resets
		// the counter.
		if (remainingPictures > 0) {
			return;
		}
		if (mode.equals("selftimer")) {
			remainingPictures = 1;
			countdownSeconds = settings.selfTimerInterval;
			// One picture after CountdownBeepRunnable has counted down from the self-timer
			// interval.
			countdownRunnable = new CountdownBeepRunnable(this);
			centerLabel.setVisibility(View.VISIBLE);
			handler.post(countdownRunnable);
		} else if (mode.equals("antishake")) {
			remainingPictures = 1;
			previousMagnitude = 0.0f;
			centerLabel.setVisibility(View.VISIBLE);
			centerLabel.setText(getResources().getString(R.string.cam_hold_still));
			// The accelerometer listener waits for the device to be still before the picture;
			// onPictureTaken unregisters it.
			sensorManager.registerListener(accelerationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		} else if (mode.equals("timelapse") || mode.equals("burst") || mode.equals("bracket")) {
			// Time-lapse uses 1, which is never lowered; burst uses burstPicCount; bracketing uses
			// the number of used slots, so {3, 0, 5} gives 2.
			remainingPictures = mode.equals("timelapse") ? 1 : mode.equals("burst") ? settings.burstPicCount : countBracketPictures();
			bracketPosition = 0;
			// The current exposure is saved so onPictureTaken or clearMenuState can restore it.
			bracketRestoreIdx = settings.exposureCompensationIdx;
			findViewById(R.id.linearLayoutCaptureBtn).setVisibility(View.GONE);
			centerLabel.setVisibility(View.VISIBLE);
			// The capture button is hidden during a series; a tap on the center label stops it.
			centerLabel.setOnClickListener(new StopCaptureClickListener(this));
			if (mode.equals("timelapse")) {
				countdownSeconds = 0;
				countdownRunnable = new CountdownTickRunnable(this);
			} else if (mode.equals("burst")) {
				countdownSeconds = 0;
				countdownRunnable = new CaptureCountdownRunnable(this);
			} else {
				// Bracketing starts with the same DelayedTaskRunnable that onPictureTaken posts
				// between its pictures, so countdownSeconds is not set here.
				countdownRunnable = new DelayedTaskRunnable(this);
			}
			handler.post(countdownRunnable);
		} else {
			remainingPictures = 1;
			// Normal mode takes one picture at once, with no countdown.
			takePicture();
		}
	}

	private int countBracketPictures() {
		int count = 0;
		for (int i = 0; i < settings.bracketExpCompIdxs.length; i++) {
			// A slot of 0 or less is unused; runDelayedTask skips the same slots, so the count
			// matches the pictures taken.
			if (settings.bracketExpCompIdxs[i] > 0) count++;
		}
		return count;
	}

	/**
	 * Runs the next step of a series once its picture is saved: the time-lapse and burst
	 * countdowns, and the bracketing exposures with their settling time.
	 */
	void runDelayedTask() {
		// Does nothing once the series was ended, for example when clearMenuState set the counter
		// to 0, or when the camera was released.
		if (remainingPictures <= 0 || camera == null) {
			return;
		}
		String mode = settings.cameraMode;
		if (mode.equals("timelapse")) {
			// Later time-lapse shots wait timeLapseInterval seconds; the first one started at 0.
			countdownSeconds = settings.timeLapseInterval;
			countdownRunnable = new CountdownTickRunnable(this);
			handler.post(countdownRunnable);
		} else if (mode.equals("burst")) {
			countdownSeconds = settings.burstDelay;
			countdownRunnable = new CaptureCountdownRunnable(this);
			handler.post(countdownRunnable);
		} else if (mode.equals("bracket")) {
			// Skips unused slots, so the next picture uses the next positive entry.
			while (bracketPosition < settings.bracketExpCompIdxs.length && settings.bracketExpCompIdxs[bracketPosition] <= 0) {
				bracketPosition++;
			}
			// Every slot has been used, so nothing more is scheduled.
			if (bracketPosition >= settings.bracketExpCompIdxs.length) {
				return;
			}
			// list position k stands for exposure index minExposureCompensation + k - 1
			setExposure(settings.minExposureCompensation + settings.bracketExpCompIdxs[bracketPosition] - 1);
			// Moves past this slot so the next call continues from the following one.
			bracketPosition++;
			countdownSeconds = 0;
			countdownRunnable = new CaptureCountdownRunnable(this);
			// The settling time goes straight to postDelayed, so it is in milliseconds, which
			// gives the new exposure time to take effect before the shot.
			handler.postDelayed(countdownRunnable, settings.bracketingSettlingTime);
		}
	}

	private void setExposure(int idx) {
		// Read, modify and write back. The camera must be open; every caller checks it first.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setExposureCompensation(idx);
		camera.setParameters(parameters);
	}

	/** takes a picture now, with an auto focus first when the mode asks for it */
	void takePicture() {
		if (camera == null) {
			return;
		}
		String mode = settings.cameraMode;
		// Each series mode has its own option for focusing before every picture.
		boolean focusFirst = (mode.equals("timelapse") && settings.afTimelapse) || (mode.equals("burst") && settings.afBurst)
				|| (mode.equals("bracket") && settings.afBracketing);
		// The first pass sets shootAfterFocus, starts the focus and returns. onAutoFocus calls
		// back in with the flag set, so this branch is skipped and the flag is cleared below,
		// which stops an endless loop.
		if (focusFirst && isFocusModeAuto() && !shootAfterFocus) {
			shootAfterFocus = true;
			camera.autoFocus(this);
			return;
		}
		shootAfterFocus = false;
		Camera.Parameters parameters = camera.getParameters();
		// Rounds to the nearest quarter turn: 50 gives 95/90 = 1, so 90; 320 gives 365/90 = 4, so
		// 360 % 360 = 0.
		parameters.setRotation((orientation + 45) / 90 * 90 % 360);
		if (settings.enableGps && lastLocation != null) {
			parameters.setGpsLatitude(lastLocation.getLatitude());
			parameters.setGpsLongitude(lastLocation.getLongitude());
			parameters.setGpsAltitude(lastLocation.getAltitude());
			// Location time is in milliseconds; the GPS timestamp is in seconds.
			parameters.setGpsTimestamp(lastLocation.getTime() / 1000);
		} else {
			// Clears GPS data left in the parameters from earlier pictures when GPS is off or no
			// fix has arrived.
			parameters.removeGpsData();
		}
		camera.setParameters(parameters);
		camera.enableShutterSound(settings.enableShutterSound);
		// Only the JPEG callback is passed, so onPictureTaken receives the compressed picture.
		camera.takePicture(null, null, this);
	}

	/** the JPEG callback: writes the picture with the save options, then goes on with the mode */
	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		String path = settings.getOutputFilePath("jpg", false);
		try {
			savePicture(data, path);
			// lastImagePath changes only after a successful save; a failed save is logged and the
			// series goes on.
			settings.lastImagePath = path;
			// Registers the file with the media scanner so galleries list it.
			MediaScannerConnection.scanFile(this, new String[] { path }, null, new MediaScanClient(this));
		} catch (Exception e) {
			Log.e("CameraPro", "Error saving picture " + path + ": " + e);
		}
		// a time-lapse runs until it is stopped
		if (!settings.cameraMode.equals("timelapse")) {
			remainingPictures--;
		}
		if (camera != null) {
			// The preview stops after takePicture and must be restarted before the next picture.
			camera.startPreview();
			handler.post(new RestartPreviewRunnable(this));
		}
		String mode = settings.cameraMode;
		if (mode.equals("antishake")) {
			sensorManager.unregisterListener(accelerationListener);
		}
		if (remainingPictures > 0) {
			// Bracketing waits bracketingDelay seconds, converted to milliseconds; other series go
			// on after 1 ms.
			handler.postDelayed(new DelayedTaskRunnable(this), mode.equals("bracket") ? settings.bracketingDelay * 1000L : 1);
			return;
		}
		// Leaves the counter at exactly 0 so the next startCapture is accepted.
		remainingPictures = 0;
		if (mode.equals("bracket") && camera != null) {
			setExposure(bracketRestoreIdx);
		}
		if (!mode.equals("normal")) {
			// Modes other than normal end through the same handler as a tap on the center label,
			// so a finished series resets the screen like a stopped one.
			new StopCaptureClickListener(this).onClick(centerLabel);
		}
		if (settings.showMiniPreview) {
			handler.post(new StartActivityRunnable(this, new Intent(this, ImagePreviewActivity.class)));
		}
	}

	/** writes the JPEG with the EXIF options, the re-encoding and the superimposed text */
	private void savePicture(byte[] data, String path) throws Exception {
		byte[] jpeg = data;
		// Without re-encoding or text, the camera's bytes are kept unchanged up to the EXIF step.
		if (settings.jpegReEncode || settings.enableSuperimposeString) {
			if (settings.jpegKeepCopyOfOriginalFile) {
				// Replaces the last four characters, ".jpg", so "IMG_1.jpg" becomes
				// "IMG_1_original.jpg".
				writeFile(data, path.substring(0, path.length() - 4) + "_original.jpg");
			}
			// A decoded bitmap cannot be drawn on, so a mutable ARGB_8888 copy is made for the
			// Canvas.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
			if (settings.enableSuperimposeString) {
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(settings.superimposeColor);
				// The text scales with the picture. For a 2592x1944 picture: size 97.2, x at 64.8,
				// and baseline at 1944 - 48.6 = 1895.4.
				paint.setTextSize(bitmap.getHeight() / 20.0f);
				canvas.drawText(CameraProSettings.expandDateFields(settings.superimposeString, new Date()), bitmap.getWidth() / 40.0f, bitmap.getHeight() - bitmap.getHeight() / 40.0f, paint);
			}
			ByteArrayOutputStream encoded = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, settings.jpegQuality, encoded);
			// The pixel memory is freed as soon as the JPEG has been encoded.
			bitmap.recycle();
			// the new JPEG gets the tags of the camera's picture
			ByteArrayOutputStream merged = new ByteArrayOutputStream();
			MetadataRewriter.mergeTags(data, encoded.toByteArray(), merged);
			// If merging produced no bytes, the re-encoded JPEG is used without the camera's tags.
			jpeg = merged.size() > 0 ? merged.toByteArray() : encoded.toByteArray();
		}
		// Removing all EXIF data takes priority over the finer options, which only apply when it
		// is off.
		if (settings.removeExifData) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new ExifRewriter().removeExifMetadata(jpeg, out);
			jpeg = out.toByteArray();
		} else if (settings.removeExifOrientationFlag || settings.removeExifUserTag || settings.manualExifDateFix) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MetadataRewriter.rewriteTags(jpeg, out, settings.removeExifOrientationFlag, settings.removeExifUserTag,
					settings.manualExifDateFix ? CameraProSettings.expandDateFields("@y:@m:@d @H:@M:@S", new Date()) : null);
			// An empty rewrite result keeps the previous bytes.
			if (out.size() > 0) jpeg = out.toByteArray();
		}
		writeFile(jpeg, path);
	}

	private static void writeFile(byte[] data, String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			// The stream is closed even when the write throws, and the exception still reaches the
			// caller.
			out.close();
		}
	}

	/** focuses; with captureAfter the capture starts once the focus has finished */
	void startAutoFocus(boolean captureAfter) {
		if (camera == null) {
			return;
		}
		// Stored for onAutoFocus, which decides from it whether to start the capture.
		captureAfterFocus = captureAfter;
		focusing = true;
		// Redraws the overlay so it shows the focus running.
		overlayView.invalidate();
		try {
			camera.autoFocus(this);
		} catch (Exception e) {
			focusing = false;
			if (captureAfter) startCapture();
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera cam) {
		focusing = false;
		focusSuccess = success;
		overlayView.invalidate();
		// A series focus takes priority and goes straight to takePicture. The capture flag is
		// cleared before startCapture so the next focus does not start a capture again.
		if (shootAfterFocus) {
			takePicture();
		} else if (captureAfterFocus) {
			captureAfterFocus = false;
			startCapture();
		}
	}

	/** a touch on the viewfinder that no menu took focuses there when touch focus is on */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first touch-down is used; touches taken by views such as the overlay or menu
		// never arrive here.
		if (!touchFocusEnabled || !settings.enableTouchFocus || event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}
		// Stored in view coordinates for the overlay, which draws the focus rectangle there.
		focusX = event.getX();
		focusY = event.getY();
		startAutoFocus(settings.captureAfterTouchFocus);
		return true;
	}

	/** ends a running capture: countdowns, series and the anti-shake wait */
	void clearMenuState() {
		hideMenu();
		// a bracketing series stopped early gets its exposure back
		if (remainingPictures > 0 && settings.cameraMode.equals("bracket") && camera != null) {
			setExposure(bracketRestoreIdx);
		}
		remainingPictures = 0;
		// Removes only the runnable stored in countdownRunnable, the one the running mode posted
		// last.
		handler.removeCallbacks(countdownRunnable);
		// Unregistering is harmless when the listener was not registered.
		sensorManager.unregisterListener(accelerationListener);
	}

	void clearFocusState() {
		focusing = false;
		focusSuccess = false;
		captureAfterFocus = false;
		shootAfterFocus = false;
		focusX = -1;
		focusY = -1;
		if (camera != null) {
			// Stops a running focus, so onAutoFocus should not call back with the flags just
			// cleared.
			camera.cancelAutoFocus();
		}
		overlayView.invalidate();
	}

	void openLastPicture() {
		// Null until the first picture has been saved.
		if (settings.lastImagePath != null) {
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(settings.lastImagePath)), "image/jpeg"));
		}
	}

	// ---------------------------------------------------------------------------------------
	// video

	void startVideoRecording() {
		if (camera == null) {
			return;
		}
		recorder = new MediaRecorder();
		// The profile for the current camera and the chosen profile id; it is also passed to
		// RecorderInfoListener.
		CamcorderProfile profile = CamcorderProfile.get(settings.cameraId, settings.videoProfile);
		try {
			// The camera is unlocked for the recorder; releaseRecorder locks it again.
			camera.unlock();
			recorder.setCamera(camera);
			// MediaRecorder needs its sources set before the output format, and the format before
			// the encoders, so this order must stay.
			if (settings.videoRecordAudio) {
				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			}
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (settings.videoExpertMode) {
				recorder.setOutputFormat(settings.videoOutputFormat);
				// A capture rate is set only when positive.
				if (settings.videoCaptureRate > 0) recorder.setCaptureRate(settings.videoCaptureRate);
				recorder.setVideoFrameRate(settings.videoVideoFramerate);
				recorder.setVideoSize(settings.videoWidth, settings.videoHeight);
				recorder.setVideoEncodingBitRate(settings.videoVideoBitrate);
				recorder.setVideoEncoder(settings.videoVideoCodec);
				if (settings.videoRecordAudio) {
					recorder.setAudioChannels(settings.videoAudioChannels);
					recorder.setAudioEncodingBitRate(settings.videoAudioBitrate);
					recorder.setAudioSamplingRate(settings.videoAudioSamplingRate);
					recorder.setAudioEncoder(settings.videoAudioCodec);
				}
			} else if (settings.videoRecordAudio) {
				// setProfile sets the format, video and audio fields together, so it is used only
				// when an audio source is set.
				recorder.setProfile(profile);
			} else {
				// Without audio, only the profile's video fields are copied one by one, since
				// setProfile would also set audio fields.
				recorder.setOutputFormat(profile.fileFormat);
				recorder.setVideoFrameRate(profile.videoFrameRate);
				recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
				recorder.setVideoEncodingBitRate(profile.videoBitRate);
				recorder.setVideoEncoder(profile.videoCodec);
			}
			int format = settings.videoExpertMode ? settings.videoOutputFormat : profile.fileFormat;
			// THREE_GPP gets "3gp" and any other format "mp4"; the true argument asks for a video
			// path.
			videoPath = settings.getOutputFilePath(format == MediaRecorder.OutputFormat.THREE_GPP ? "3gp" : "mp4", true);
			recorder.setOutputFile(videoPath);
			// Duration and size limits apply only when positive; hitting one is reported to
			// RecorderInfoListener.
			if (settings.videoMaxDuration > 0) recorder.setMaxDuration(settings.videoMaxDuration);
			if (settings.videoMaxFilesize > 0) recorder.setMaxFileSize(settings.videoMaxFilesize);
			recorder.setPreviewDisplay(viewfinder.getHolder().getSurface());
			recorder.setOnInfoListener(new RecorderInfoListener(this, profile));
			recorder.setOnErrorListener(new RecorderErrorListener(this));
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			showErrorDialog("(0) " + getResources().getString(R.string.cam_video_error) + " " + e.getMessage());
			return;
		}
		// Compared after a successful start; the recording flag and timer are set only on success.
		useHighResVideo = profile.videoFrameWidth > camera.getParameters().getPreviewSize().width;
		recording = true;
		hideMenu();
		countdownSeconds = 0;
		leftLabel.setText("00:00:00");
		countdownRunnable = new RecordingTimerRunnable(this);
		// The timer starts from "00:00:00" and first ticks after one second.
		handler.postDelayed(countdownRunnable, 1000);
	}

	void stopVideoRecording() {
		// Safe to call when not recording, as onPause does.
		if (!recording) {
			return;
		}
		recording = false;
		// Stops the recording timer before the recorder is torn down.
		handler.removeCallbacks(countdownRunnable);
		if (recorder != null) {
			try {
				// stop can throw, for example when no data was recorded. The error is logged and
				// the recorder is still released.
				recorder.stop();
			} catch (Exception e) {
				Log.e("CameraPro", "Error stopping the recorder.");
			}
			releaseRecorder();
		}
		// The file is passed to the media scanner whether or not stop succeeded.
		MediaScannerConnection.scanFile(this, new String[] { videoPath }, null, new MediaScanClient(this));
		updateCaptureInfo();
		// The preview restart is posted so it runs after the recorder has let go of the camera.
		handler.post(new RestartPreviewRunnable(this));
		if (settings.playVideoAfterRecording) {
			startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(videoPath)), "video/*"));
		}
	}

	void releaseRecorder() {
		if (recorder != null) {
			// reset comes before release. Relocking the camera afterwards lets this activity use
			// it again.
			recorder.reset();
			recorder.release();
			recorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}

	void showErrorDialog(String message) {
		// The OK button hands over to ReloadDialogListener.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(message)
			.setPositiveButton(getResources().getString(R.string.gen_ok), new ReloadDialogListener(this)).show();
	}

	// ---------------------------------------------------------------------------------------
	// overlays

	void updateHistogram() {
		if (camera != null) {
			// Frames go to onPreviewFrame only while the histogram is shown; otherwise the
			// callback is removed.
			camera.setPreviewCallback(settings.showHistogram ? this : null);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Reads the preview size on every frame, so the histogram follows a preview size change.
		Camera.Size size = cam.getParameters().getPreviewSize();
		histogramView.updateHistogram(data, size.width, size.height);
		histogramView.invalidate();
	}

	// ---------------------------------------------------------------------------------------
	// on-screen menu

	void selectMenuIndex(int index) {
		int id = settings.menuIds[index];
		// Tapping the slot of the control that is already open closes it.
		if (currentMenuId == id) {
			hideMenu();
			return;
		}
		hideMenu();
		openMenu(id);
	}

	void hideMenu() {
		currentMenuId = -1;
		// Removes the views of the previous control, so each opening builds its panel afresh.
		menuPanel.removeAllViews();
		menuPanel.setVisibility(View.GONE);
	}

	/** opens the control of a menu id: a list of values, seek bars or a dialog */
	void openMenu(int id) {
		// The value lists come from the open camera, so nothing opens without one.
		if (camera == null) {
			return;
		}
		Camera.Parameters p = camera.getParameters();
		switch (id) {
		case 100: showValues(id, java.util.Arrays.asList(CAMERA_MODES), settings.cameraMode); break;
		case 101: showValues(id, p.getSupportedFlashModes(), settings.flashMode); break;
		case 102: showValues(id, p.getSupportedFocusModes(), settings.focusMode); break;
		case 103: showValues(id, p.getSupportedSceneModes(), settings.sceneMode); break;
		case 105: showValues(id, p.getSupportedWhiteBalance(), settings.whiteBalance); break;
		case 108: showValues(id, p.getSupportedColorEffects(), settings.colorEffect); break;
		case 109: showValues(id, p.getSupportedAntibanding(), settings.antiBandMode); break;
		case 110: showValues(id, IsoControl.getSupportedIsos(camera), settings.isoMode); break;
		case 111: showValues(id, MeteringControl.getSupportedMetering(camera), settings.meteringMode); break;
		case 113: {
			List cameras = new ArrayList();
			cameras.add(getResources().getString(R.string.set_back_camera));
			if (Camera.getNumberOfCameras() > 1) cameras.add(getResources().getString(R.string.set_front_camera));
			// The current camera's name is clamped to the list: with one camera, cameraId 1 shows
			// index 0.
			showValues(id, cameras, (String) cameras.get(Math.min(settings.cameraId, cameras.size() - 1)));
			break;
		}
		case 104: {
			if (!settings.exposureCompensationSupported) return;
			// The bar runs from 0 to max - min. Example: range -2..2 gives max 4, and index 0
			// gives progress 2.
			addPanelSeekBar(settings.maxExposureCompensation - settings.minExposureCompensation, settings.exposureCompensationIdx - settings.minExposureCompensation,
					new ExposureSeekBarListener(this, addPanelLabel()));
			showPanel(id);
			break;
		}
		case 107: {
			// the label goes above its bar; a camera without a range gets no bar
			int[] range = CameraBrightness.getRange(camera);
			// The bar is offset by the range's lower end: range [0, 6] with an adjustment of 3
			// gives max 6 and progress 3.
			if (range != null) addPanelSeekBar(range[1] - range[0], settings.brightnessAdj - range[0], new BrightnessSeekBarListener(this, range, addPanelLabel()));
			range = CameraContrast.getContrastRange(camera);
			if (range != null) addPanelSeekBar(range[1] - range[0], settings.contrastAdj - range[0], new ContrastSeekBarListener(this, range, addPanelLabel()));
			range = CameraSaturationHelper.getSaturationRange(camera);
			if (range != null) addPanelSeekBar(range[1] - range[0], settings.saturationAdj - range[0], new SaturationSeekBarListener(this, range, addPanelLabel()));
			range = CameraSharpness.getSharpnessRange(camera);
			if (range != null) addPanelSeekBar(range[1] - range[0], settings.sharpnessAdj - range[0], new SharpnessSeekBarListener(this, range, addPanelLabel()));
			// The panel opens only if at least one adjustment bar was added.
			if (menuPanel.getChildCount() > 0) showPanel(id);
			break;
		}
		case 106:
			// Resolution reuses its listener directly instead of a value list.
			new ResolutionClickListener(this).onClick(menuPanel);
			break;
		case 112:
			showZoomDialog();
			break;
		case 114:
			showPresetDialog();
			// Ids with no case here, such as 117, do nothing.
			break;
		}
	}

	private void showPanel(int id) {
		// Records which control is open, so selectMenuValue knows which setting a picked value
		// belongs to.
		currentMenuId = id;
		menuPanel.setVisibility(View.VISIBLE);
	}

	private TextView addPanelLabel() {
		// The caller hands the label to the bar's listener, so the label sits above its bar.
		TextView label = new TextView(this);
		label.setTextColor(Color.WHITE);
		menuPanel.addView(label);
		return label;
	}

	private void addPanelSeekBar(int max, int progress, SeekBar.OnSeekBarChangeListener listener) {
		SeekBar bar = new SeekBar(this);
		bar.setMax(max);
		// The listener is attached before setProgress, so it sees the start value; a start of 0
		// does not call it, because the progress does not change.
		bar.setOnSeekBarChangeListener(listener);
		bar.setProgress(progress);
		// Each bar is 300 pixels wide.
		menuPanel.addView(bar, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/** one button per value; the current one is marked */
	private void showValues(int id, List values, String current) {
		// A null or empty list, meaning the camera lacks the feature, opens nothing and leaves
		// currentMenuId at -1.
		if (values == null || values.isEmpty()) {
			return;
		}
		for (int i = 0; i < values.size(); i++) {
			Button b = new Button(this);
			String value = (String) values.get(i);
			// The current value is shown in brackets, but the tag keeps the plain value for
			// selectMenuValue.
			b.setText(value.equals(current) ? "[" + value + "]" : value);
			b.setTag(value);
			b.setOnClickListener(this);
			menuPanel.addView(b);
		}
		showPanel(id);
	}

	/** a value picked in the open control reaches the settings and the camera */
	private void selectMenuValue(Object tag) {
		String value = (String) tag;
		// Uses the control recorded by showPanel; hideMenu resets it to -1, which falls into the
		// default case.
		switch (currentMenuId) {
		case 100: settings.cameraMode = value; break;
		case 101: settings.flashMode = value; break;
		case 102: settings.focusMode = value; break;
		case 103: settings.sceneMode = value; break;
		case 105: settings.whiteBalance = value; break;
		case 108: settings.colorEffect = value; break;
		case 109: settings.antiBandMode = value; break;
		case 110: settings.isoMode = value; break;
		case 111: settings.meteringMode = value; break;
		case 113: {
			// Any name other than the front camera's selects camera 0.
			int id = value.equals(getResources().getString(R.string.set_front_camera)) ? 1 : 0;
			hideMenu();
			if (id != settings.cameraId) {
				settings.cameraId = id;
				// The index -1 makes startCamera pick the new camera's current picture size.
				settings.imageResolutionIdx = -1;
				startCamera();
			}
			return;
		}
		// Controls with no value list end here without touching the camera.
		default: return;
		}
		hideMenu();
		// The new value is applied the same way startCamera applies the settings, then the screen
		// is refreshed.
		Camera.Parameters parameters = camera.getParameters();
		applySettings(parameters);
		camera.setParameters(parameters);
		restoreCameraSettings();
		refreshSettingsUi();
	}

	/** long press on a slot: pick the control it shows */
	@Override
	public boolean onLongClick(View v) {
		// The slot index stored as the view tag in onCreate.
		int index = ((Integer) v.getTag()).intValue();
		// The ids in MENU_IDS order, so the position of a picked name matches its id in
		// OptionSelectListener.
		List options = new ArrayList();
		for (int i = 0; i < MENU_IDS.length; i++) {
			options.add(Integer.valueOf(MENU_IDS[i]));
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cam_select_menu))
			.setItems(MENU_NAMES, new OptionSelectListener(this, options, index))
			.setNegativeButton(getResources().getString(R.string.gen_cancel), new NoOpClickListener(this)).show();
		return true;
	}

	/** the zoom progress p stands for the factor 1.0 + p / 10 */
	private int getMaxZoomProgress() {
		List ratios = camera.getParameters().getZoomRatios();
		// The last ratio is the largest, in hundredths. Example: 400 gives (400 - 100) / 10 = 30.
		// A null list gives 0.
		return ratios == null ? 0 : (((Integer) ratios.get(ratios.size() - 1)).intValue() - 100) / 10;
	}

	/** sets the zoom step whose factor comes nearest to 1.0 + progress / 10 */
	void setZoomFromProgress(int progress) {
		if (camera == null || !settings.zoomSupported) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List ratios = parameters.getZoomRatios();
		// Example: progress 15 asks for the ratio 250, meaning 2.5x.
		int wanted = 100 + progress * 10;
		int best = 0;
		for (int i = 0; i < ratios.size(); i++) {
			// The strict comparison keeps the earlier step on a tie.
			if (Math.abs(((Integer) ratios.get(i)).intValue() - wanted) < Math.abs(((Integer) ratios.get(best)).intValue() - wanted)) {
				best = i;
			}
		}
		parameters.setZoom(best);
		camera.setParameters(parameters);
		// The first step is no zoom, so any later step counts as zoomed.
		useTakePictureZoom = best > 0;
	}

	private void showZoomDialog() {
		if (!settings.zoomSupported) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		int maxProgress = getMaxZoomProgress();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		SeekBar bar = new SeekBar(this);
		bar.setMax(maxProgress);
		EditText text = new EditText(this);
		// The current zoom step converted back to progress: a ratio of 250 gives 15, shown as
		// "2.5".
		int current = (((Integer) parameters.getZoomRatios().get(parameters.getZoom())).intValue() - 100) / 10;
		bar.setProgress(current);
		text.setText(String.valueOf(1.0f + current / 10.0f));
		bar.setOnSeekBarChangeListener(new SeekBarToTextListener(this, text));
		text.addTextChangedListener(new SeekBarTextWatcher(this, maxProgress + 10, bar));
		layout.addView(bar);
		layout.addView(text);
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cam_zoom)).setView(layout)
			.setPositiveButton(getResources().getString(R.string.gen_ok), new ApplySeekBarListener(this, bar))
			.setNegativeButton(getResources().getString(R.string.gen_cancel), new EmptyClickListener(this)).show();
	}

	/** lists the presets to load; add and remove open their own dialogs */
	private void showPresetDialog() {
		// Loading a preset goes to PresetActionListener; add and remove come back through this
		// activity's dialog onClick.
		final String[] names = presetNames();
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cam_presets))
			.setItems(names, new PresetActionListener(this, false))
			.setPositiveButton(getResources().getString(R.string.cam_preset_add), this)
			.setNeutralButton(getResources().getString(R.string.cam_preset_remove), this)
			.setNegativeButton(getResources().getString(R.string.gen_cancel), new CloseDialogListener(this)).show();
	}

	private String[] presetNames() {
		String[] names = new String[settings.presets.size()];
		for (int i = 0; i < names.length; i++) {
			// Each preset is a SettingsSnapshot, and its name is listed in the order of the
			// presets.
			names[i] = ((SettingsSnapshot) settings.presets.elementAt(i)).name;
		}
		return names;
	}

	/** the buttons of the preset and exit dialogs */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The exit dialog's OK button also arrives here as the positive button, so the dialog
		// identity must be checked first.
		if (dialog == exitDialog) {
			finish();
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			EditText name = new EditText(this);
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cam_preset_add)).setView(name)
				.setPositiveButton(getResources().getString(R.string.gen_ok), new AddPresetListener(this, name))
				.setNegativeButton(getResources().getString(R.string.gen_cancel), new DialogDismissListener(this)).show();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.cam_preset_remove))
				.setItems(presetNames(), new PresetActionListener(this, true))
				.setNegativeButton(getResources().getString(R.string.gen_cancel), new CloseDialogListener(this)).show();
		}
	}

	// ---------------------------------------------------------------------------------------
	// options menu and keys

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 are matched in onOptionsItemSelected.
		menu.add(0, 1, 0, getResources().getString(R.string.cam_settings));
		menu.add(0, 2, 0, getResources().getString(R.string.cam_info));
		menu.add(0, 3, 0, getResources().getString(R.string.cam_website));
		menu.add(0, 4, 0, getResources().getString(R.string.cam_exit));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Opens the settings screen with request code 1.
			startActivityForResult(new Intent(this, SettingsViewTabActivity.class), 1);
			return true;
		case 2:
			startActivity(new Intent(this, InfoViewActivity.class));
			return true;
		case 3:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.cam_website_ask))
				.setPositiveButton(getResources().getString(R.string.gen_ok), new OpenWebsiteListener(this))
				.setNegativeButton(getResources().getString(R.string.gen_cancel), new DismissNoOpListener(this)).show();
			return true;
		case 4:
			// Exit goes through the back handling, so a running recording or askBeforeExit is
			// still honoured.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While recording, leaving first asks whether to stop.
		if (recording) {
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.cam_video_stop_ask))
				.setPositiveButton(getResources().getString(R.string.gen_ok), new StopRecordingClickListener(this))
				.setNegativeButton(getResources().getString(R.string.gen_cancel), new IgnoreClickListener(this)).show();
		} else if (settings.askBeforeExit) {
			exitDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.cam_exit_ask))
				.setPositiveButton(getResources().getString(R.string.gen_ok), this)
				.setNegativeButton(getResources().getString(R.string.gen_cancel), new IgnoreClickListener(this)).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// Only the first key-down counts, so holding the key does not start repeated captures.
			// The key acts like the capture button, including focusing first.
			if (event.getRepeatCount() == 0) onClick(findViewById(R.id.captureButton));
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			if (event.getRepeatCount() == 0) startAutoFocus(false);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// The volume keys are used as a shutter only with one of these options on; otherwise
			// they keep their normal volume handling.
			if (settings.useVolumeKeysAsShutter || settings.useSwitchVolumeKeysAsShutter) {
				volumeKeyHandler.dispatchKey(event);
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
