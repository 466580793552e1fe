/*
 * Shows the general camera options as a preference screen that is loaded from XML and filled from
 * the shared CameraProSettings instance. Preview sizes and camera ids become list choices, and the
 * boolean options become checkboxes. onCreate writes the settings into the widgets, registers this
 * activity for preference changes and refreshes the summaries once. onSharedPreferenceChanged
 * rebuilds a summary from its stored default text plus the current value. onPause reads the
 * widgets back into CameraProSettings, clamps the grid cell count and calls saveSettings, and
 * onDestroy removes the listener.
 */
package com.solmero.camerax;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import java.util.HashMap;
import java.util.Map;

/** Restores and sets general settings; called by SettingsViewTabActivity. */
public class SettingsViewGeneralActivity extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared settings object: onCreate copies its fields into the widgets, and onPause copies them
     * back before saveSettings.
     */
    private CameraProSettings cameraSettings = null;

    /** Used to make default summary text distinguishable from current value summary text. */
    private Map defaultSummaries = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	cameraSettings = CameraProSettings.getInstance(this);
	// Sets the tab that SettingsViewTabActivity reads from settingsTabIndex the next time it opens. 0
	// matches "general", the first tab it adds.
	cameraSettings.settingsTabIndex = 0;

	// Must come before the lookups below, because each findPreference cast expects a key from this
	// resource with that preference type.
	addPreferencesFromResource(R.xml.settingsgeneral);

	// Store default summary text.
	defaultSummaries = new HashMap();
	// Runs before any setSummary, so the XML summaries are captured unchanged. Only direct
	// children of the screen are recorded, keyed by preference key. Each summary is rebuilt from
	// this text, so the current-value suffix replaces the previous one instead of piling up.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    defaultSummaries.put(getPreferenceScreen().getPreference(i)
		    .getKey(), getPreferenceScreen().getPreference(i)
		    .getSummary());
	}

	// Entry values are positions, not sizes. "0" means auto and "k" means supportedPreviewSizes.get(k -
	// 1). With two sizes the values are "0", "1", "2". previewResolutionIdx stores that same
	// position.
	CharSequence[] allEntryValues = null;
	CharSequence[] allEntries = null;
	// A null or empty size list leaves only the auto choice. Otherwise there is one slot per size
	// plus slot 0 for auto.
	if (cameraSettings.supportedPreviewSizes != null
		&& cameraSettings.supportedPreviewSizes.size() > 0) {
	    allEntryValues = new CharSequence[cameraSettings.supportedPreviewSizes
		    .size() + 1];
	    allEntries = new CharSequence[cameraSettings.supportedPreviewSizes.size() + 1];

	    allEntries[0] = getResources().getString(R.string.set_auto);
	    allEntryValues[0] = String.valueOf(0);

	    Camera.Size tempCameraSize;
	    for (int i = 0; i < cameraSettings.supportedPreviewSizes.size(); ++i) {
		tempCameraSize = (Camera.Size) cameraSettings.supportedPreviewSizes.get(i);

		// Entry text is width, "x", height and the aspect label in parentheses. For example, a
		// size of 640 by 480 gives 640x480 followed by getAspectRatioLabel(640, 480) in brackets.
		allEntries[i + 1] = new StringBuilder().append(
			tempCameraSize.width).append("x")
			.append(tempCameraSize.height).append(" (")
			.append(CameraProSettings.getAspectRatioLabel(
				tempCameraSize.width, tempCameraSize.height))
			.append(")").toString();
		allEntryValues[i + 1] = String.valueOf(i + 1);
	    }
	} else {
	    allEntryValues = new CharSequence[1];
	    allEntries = new CharSequence[1];

	    allEntries[0] = getResources().getString(R.string.set_auto);
	    allEntryValues[0] = String.valueOf(0);
	}

	((ListPreference) findPreference("viewfinderresolution"))
		.setEntryValues(allEntryValues);
	((ListPreference) findPreference("viewfinderresolution"))
		.setEntries(allEntries);
	((ListPreference) findPreference("viewfinderresolution"))
		.setValue(String.valueOf(cameraSettings.previewResolutionIdx));

	((CheckBoxPreference) findPreference("zoomslider"))
		.setChecked(cameraSettings.showZoomSlider);
	((CheckBoxPreference) findPreference("zoomslider"))
		.setEnabled(cameraSettings.zoomSupported);
	((CheckBoxPreference) findPreference("settodefault"))
		.setChecked(cameraSettings.resetSettingsAfterStart);
	((CheckBoxPreference) findPreference("useMediaButtonForCapturing"))
		.setChecked(cameraSettings.useMediaButtonForCapturing);
	((CheckBoxPreference) findPreference("showHistogram"))
		.setChecked(cameraSettings.showHistogram);
	((CheckBoxPreference) findPreference("askbeforeexit"))
		.setChecked(cameraSettings.askBeforeExit);
	((CheckBoxPreference) findPreference("shuttersound"))
		.setChecked(cameraSettings.enableShutterSound);
	((CheckBoxPreference) findPreference("launchcamprobutton"))
		.setChecked(cameraSettings.setCameraProAsDefault);
	((CheckBoxPreference) findPreference("showfocusingrect"))
		.setChecked(cameraSettings.showFocusingRect);
	((CheckBoxPreference) findPreference("showfocusingbutton"))
		.setChecked(cameraSettings.showFocusingButton);
	((CheckBoxPreference) findPreference("showcapturebutton"))
		.setChecked(cameraSettings.showCaptureButton);
	((CheckBoxPreference) findPreference("showoptionsmenubutton"))
		.setChecked(cameraSettings.showOptionsMenuButton);
	((CheckBoxPreference) findPreference("onetouchmode"))
		.setChecked(cameraSettings.enableOneTouchSettings);
	((CheckBoxPreference) findPreference("geotagging"))
		.setChecked(cameraSettings.enableGps);

	((CheckBoxPreference) findPreference("touchfocus"))
		.setChecked(cameraSettings.enableTouchFocus);
	((CheckBoxPreference) findPreference("touchfocus"))
		.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	((CheckBoxPreference) findPreference("fullscreenviewfinder"))
		.setChecked(cameraSettings.fullscreenViewfinder);
	((CheckBoxPreference) findPreference("enableUiOrientation"))
		.setChecked(cameraSettings.enableUiOrientation);
	((CheckBoxPreference) findPreference("showunsupportedcontrols"))
		.setChecked(cameraSettings.enablePossibleUnsupportedControls);

	((EditTextPreference) findPreference("gridcells"))
		.setText(String.valueOf(cameraSettings.nrGridCells));
	((EditTextPreference) findPreference("gridcells")).getEditText()
		.setInputType(InputType.TYPE_CLASS_NUMBER);
	((ListPreference) findPreference("guidesign"))
		.setValue(cameraSettings.design);
	((SeekBarPreference) findPreference("menualpha"))
		.setCurrentValue(cameraSettings.menuAlpha);
	((CheckBoxPreference) findPreference("whiteicons"))
		.setChecked(cameraSettings.useWhiteIcons);
	((CheckBoxPreference) findPreference("showmenutext"))
		.setChecked(cameraSettings.showMenuText);

	((CheckBoxPreference) findPreference("volumekeysforshutter"))
		.setChecked(cameraSettings.useVolumeKeysAsShutter);
	((CheckBoxPreference) findPreference("useSwitchVolumeKeysAsShutter"))
		.setChecked(cameraSettings.useSwitchVolumeKeysAsShutter);

	((CheckBoxPreference) findPreference("htcfix"))
		.setChecked(cameraSettings.htcFix);
	((CheckBoxPreference) findPreference("lgOrientationFix"))
		.setChecked(cameraSettings.lgOrientationFix);
	((CheckBoxPreference) findPreference("forceFlashFix"))
		.setChecked(cameraSettings.forceFlashFix);

	// Camera.getNumberOfCameras exists only from Gingerbread on, so older platforms get a single
	// entry for the back camera.
	final int numCams;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
	    numCams = Camera.getNumberOfCameras();
	else
	    numCams = 1;
	allEntries = new CharSequence[numCams];
	allEntryValues = new CharSequence[numCams];

	allEntries[0] = getResources().getString(R.string.set_back_camera);
	allEntryValues[0] = "0";

	// Slot 1 is labelled as the front camera only when more than one camera is reported. For
	// example, three cameras give the values 0, 1 and 2, labelled back, front and camera number 3.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
		&& Camera.getNumberOfCameras() > 1) {
	    allEntries[1] = getResources()
		    .getString(R.string.set_front_camera);
	    allEntryValues[1] = "1";
	}
	// Any further camera is listed by its number.
	for (int i = 2; i < numCams; i++) {
	    // The label shows i + 1, so the camera with value 2 reads as number 3, while its value
	    // stays 2, which is what onPause stores in cameraId.
	    allEntries[i] = getResources().getString(R.string.set_camera_number, i + 1);
	    allEntryValues[i] = String.valueOf(i);
	}
	// A failure here is only printed, so onCreate still goes on to register the listener and fill
	// the summaries.
	try {
	    ((ListPreference) findPreference("sourcecamera"))
		    .setEntryValues(allEntryValues);
	    ((ListPreference) findPreference("sourcecamera"))
		    .setEntries(allEntries);
	    ((ListPreference) findPreference("sourcecamera"))
		    .setValue(String.valueOf(cameraSettings.cameraId));
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// Set up a listener whenever a key changes.
	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

	// Manually trigger an update.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    // The listener was registered after the values above were set, so those calls did not
	    // reach it, and this loop fills each summary once. Passing null is harmless because the
	    // handler reads only the key.
	    onSharedPreferenceChanged(null, getPreferenceScreen()
		    .getPreference(i).getKey());
	}
    }

    @Override
    protected void onPause() {
	super.onPause();

	try {
	    // If the value is not numeric, previewResolutionIdx keeps its old position. 0 still means
	    // auto, and k means the k-th size.
	    cameraSettings.previewResolutionIdx = Integer
		    .parseInt(((ListPreference) findPreference("viewfinderresolution"))
			    .getValue());
	} catch (Exception e) {
	    // Do nothing.
	}
	try {
	    // On failure the previous cameraId is kept and the trace is printed.
	    cameraSettings.cameraId = Integer
		    .valueOf(((ListPreference) findPreference("sourcecamera"))
			    .getValue());
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// Each checkbox is copied back whether or not the user touched it, so disabled ones such as
	// zoomslider keep the state onCreate gave them.
	cameraSettings.showZoomSlider = ((CheckBoxPreference) findPreference("zoomslider"))
		.isChecked();
	cameraSettings.resetSettingsAfterStart = ((CheckBoxPreference) findPreference("settodefault"))
		.isChecked();
	cameraSettings.useMediaButtonForCapturing = ((CheckBoxPreference) findPreference("useMediaButtonForCapturing"))
		.isChecked();
	cameraSettings.showHistogram = ((CheckBoxPreference) findPreference("showHistogram"))
		.isChecked();
	cameraSettings.enableShutterSound = ((CheckBoxPreference) findPreference("shuttersound"))
		.isChecked();
	cameraSettings.setCameraProAsDefault = ((CheckBoxPreference) findPreference("launchcamprobutton"))
		.isChecked();
	cameraSettings.askBeforeExit = ((CheckBoxPreference) findPreference("askbeforeexit"))
		.isChecked();
	cameraSettings.showFocusingRect = ((CheckBoxPreference) findPreference("showfocusingrect"))
		.isChecked();
	cameraSettings.showFocusingButton = ((CheckBoxPreference) findPreference("showfocusingbutton"))
		.isChecked();
	cameraSettings.showCaptureButton = ((CheckBoxPreference) findPreference("showcapturebutton"))
		.isChecked();
	cameraSettings.showOptionsMenuButton = ((CheckBoxPreference) findPreference("showoptionsmenubutton"))
		.isChecked();
	cameraSettings.enableOneTouchSettings = ((CheckBoxPreference) findPreference("onetouchmode"))
		.isChecked();
	cameraSettings.enableGps = ((CheckBoxPreference) findPreference("geotagging"))
		.isChecked();
	cameraSettings.enableTouchFocus = ((CheckBoxPreference) findPreference("touchfocus"))
		.isChecked();
	cameraSettings.fullscreenViewfinder = ((CheckBoxPreference) findPreference("fullscreenviewfinder"))
		.isChecked();
	cameraSettings.enableUiOrientation = ((CheckBoxPreference) findPreference("enableUiOrientation"))
		.isChecked();
	cameraSettings.useVolumeKeysAsShutter = ((CheckBoxPreference) findPreference("volumekeysforshutter"))
		.isChecked();
	cameraSettings.useSwitchVolumeKeysAsShutter = ((CheckBoxPreference) findPreference("useSwitchVolumeKeysAsShutter"))
		.isChecked();
	cameraSettings.enablePossibleUnsupportedControls = ((CheckBoxPreference) findPreference("showunsupportedcontrols"))
		.isChecked();
	cameraSettings.htcFix = ((CheckBoxPreference) findPreference("htcfix"))
		.isChecked();
	cameraSettings.lgOrientationFix = ((CheckBoxPreference) findPreference("lgOrientationFix"))
		.isChecked();
	cameraSettings.forceFlashFix = ((CheckBoxPreference) findPreference("forceFlashFix"))
		.isChecked();
	try {
	    // Worked cases: "5" gives 5, while "0" or "1" is raised to 2 by the check below. Empty,
	    // null or out-of-range text makes Integer.valueOf throw, and the count becomes 3.
	    cameraSettings.nrGridCells = Integer
		    .valueOf(((EditTextPreference) findPreference("gridcells"))
			    .getText());
	    if (cameraSettings.nrGridCells < 2)
		cameraSettings.nrGridCells = 2;
	} catch (Exception e) {
	    cameraSettings.nrGridCells = 3;
	}
	cameraSettings.design = ((ListPreference) findPreference("guidesign"))
		.getValue();
	cameraSettings.menuAlpha = ((SeekBarPreference) findPreference("menualpha"))
		.getCurrentValue();
	cameraSettings.useWhiteIcons = ((CheckBoxPreference) findPreference("whiteicons"))
		.isChecked();
	cameraSettings.showMenuText = ((CheckBoxPreference) findPreference("showmenutext"))
		.isChecked();

	// Called only after every field above is updated, so each pause of this activity persists the
	// full set of general options.
	cameraSettings.saveSettings(this);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Pairs with the registration in onCreate, so change events stop reaching this activity once
	// it is destroyed.
	getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(
	    final SharedPreferences sharedPreferences, final String key) {
	// A null key is skipped. A key not on this screen makes findPreference return null, which
	// matches no instanceof branch. Checkbox keys match none of the branches either, so they keep
	// their XML summary.
	if (key != null) {
	    final Preference prefs = findPreference(key);
	    final CharSequence defaultSum = (CharSequence) defaultSummaries
		    .get(key);
	    try {
		if (prefs instanceof ListPreference) {
		    final ListPreference lp = (ListPreference) prefs;
		    // For example, a default of "Resolution" with the entry "Auto" gives "Resolution", two
		    // spaces, "(", the set_current_value text, " Auto" and ")". With no stored default the
		    // text starts at " (".
		    prefs.setSummary(new StringBuilder(
			    (defaultSum == null ? "" : (defaultSum + " ")))
			    .append(" (")
			    .append(getResources().getString(
				    R.string.set_current_value)).append(" ")
			    .append(lp.getEntry()).append(")").toString());
		} else if (prefs instanceof SeekBarPreference) {
		    final SeekBarPreference sp = (SeekBarPreference) prefs;
		    prefs.setSummary(new StringBuilder(
			    (defaultSum == null ? "" : (defaultSum + " ")))
			    .append(" (")
			    .append(getResources().getString(
				    R.string.set_current_value)).append(" ")
			    .append(sp.getCurrentValue()).append(")").toString());
		} else if (prefs instanceof EditTextPreference) {
		    final EditTextPreference ep = (EditTextPreference) prefs;
		    prefs.setSummary(new StringBuilder(
			    (defaultSum == null ? "" : (defaultSum + " ")))
			    .append(" (")
			    .append(getResources().getString(
				    R.string.set_current_value)).append(" ")
			    .append(ep.getText()).append(")").toString());
		}
	    } catch (Exception e) {
		// Any failure while building a summary is printed, and that preference keeps its previous
		// summary.
		e.printStackTrace();
	    }
	}
    }
}
