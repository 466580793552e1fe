/*
 * Preference screen that edits the video fields of the shared CameraProSettings. onCreate copies
 * each field into its preference and records each preference's base summary.
 * onSharedPreferenceChanged appends the current value to that base whenever a stored preference
 * changes. onPause parses every preference back into the settings object and saves it, so leaving
 * the screen is what applies the edits.
 */
package com.solmero.camerax;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen for video recording. Values come from the shared CameraProSettings instance and
 * are written back and saved in onPause.
 */
public class SettingsViewVideoActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CameraProSettings cameraSettings = null;
	/**
	 * Maps a preference key to its summary as read before any value was appended. Summaries are
	 * always rebuilt from this base, so the current-value suffix never piles up.
	 */
	private Map preferenceSummaries = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraSettings = CameraProSettings.getInstance(this);
		cameraSettings.settingsTabIndex = 9;
		addPreferencesFromResource(R.xml.settingsvideo);

		// Initialize the summary string map and read the settings values
		preferenceSummaries = new HashMap();
		// Only the screen's direct children are recorded; a key missing from the map gets an empty
		// base in onSharedPreferenceChanged.
		for (int idx = 0; idx  < getPreferenceScreen().getPreferenceCount() ; idx++) {
			preferenceSummaries.put(getPreferenceScreen().getPreference(idx).getKey(), getPreferenceScreen().getPreference(idx).getSummary());
		}
		((ListPreference) this.findPreference("videoprofile")).setValue(String.valueOf(cameraSettings.videoProfile));
		((CheckBoxPreference) this.findPreference("videorecordaudio")).setChecked(cameraSettings.videoRecordAudio);
		setNumber("videomaxduration", cameraSettings.videoMaxDuration);
		setNumber("videomaxfilesize", cameraSettings.videoMaxFilesize);
		((CheckBoxPreference) this.findPreference("videosplitfiles")).setChecked(cameraSettings.videoSplitFiles);
		setNumber("videosplitdelay", cameraSettings.videoSplitDelay);
		((CheckBoxPreference) this.findPreference("playvideoafterrecording")).setChecked(cameraSettings.playVideoAfterRecording);
		((CheckBoxPreference) this.findPreference("usenativevideocameraapp")).setChecked(cameraSettings.useNativeVideoCameraApp);
		((CheckBoxPreference) this.findPreference("videoexpertmode")).setChecked(cameraSettings.videoExpertMode);
		((CheckBoxPreference) this.findPreference("videocopysettingsfromprofile")).setChecked(cameraSettings.videoCopySettingsFromProfile);
		((ListPreference) this.findPreference("videooutputformat")).setValue(String.valueOf(cameraSettings.videoOutputFormat));
		((ListPreference) this.findPreference("videovideocodec")).setValue(String.valueOf(cameraSettings.videoVideoCodec));
		setNumber("videowidth", cameraSettings.videoWidth);
		setNumber("videoheight", cameraSettings.videoHeight);
		setNumber("videovideobitrate", cameraSettings.videoVideoBitrate);
		setNumber("videovideoframerate", cameraSettings.videoVideoFramerate);
		((EditTextPreference) this.findPreference("videocapturerate")).setText(String.valueOf(cameraSettings.videoCaptureRate));
		((EditTextPreference) this.findPreference("videocapturerate")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		((ListPreference) this.findPreference("videoaudiocodec")).setValue(String.valueOf(cameraSettings.videoAudioCodec));
		setNumber("videoaudiochannels", cameraSettings.videoAudioChannels);
		setNumber("videoaudiobitrate", cameraSettings.videoAudioBitrate);
		setNumber("videoaudiosamplingrate", cameraSettings.videoAudioSamplingRate);

		// Setup the OnChangeListener so we can update the summary
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		for (int idx = 0 ; idx < getPreferenceScreen().getPreferenceCount() ; idx++) {
			onSharedPreferenceChanged(null , getPreferenceScreen().getPreference(idx).getKey());
		}
	}

	/**
	 * Stores the int as text and limits the keyboard to digits; without the signed flag no minus
	 * sign can be typed.
	 */
	private void setNumber(String key, int value) {
		((EditTextPreference) this.findPreference(key)).setText(String.valueOf(value));
		((EditTextPreference) this.findPreference(key)).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/** Text that is not a number leaves the setting as it was. */
	private int getNumber(String key, int oldValue) {
		// parseInt throws on null, empty or non-numeric text and on values beyond the int range,
		// so "" and "99999999999" both return oldValue, while "30" returns 30. A missing key
		// throws as well and is caught the same way.
		try {
			return Integer.parseInt(((EditTextPreference) this.findPreference(key)).getText());
		} catch(Exception e) {
			return oldValue;
		}
	}

	/**
	 * List values are parsed with no fallback, so the entry values in the list resources must be
	 * integer strings.
	 */
	protected void onPause() {
		super.onPause();
		cameraSettings.videoProfile = Integer.parseInt(((ListPreference) this.findPreference("videoprofile")).getValue());
		cameraSettings.videoRecordAudio = ((CheckBoxPreference) this.findPreference("videorecordaudio")).isChecked();
		cameraSettings.videoMaxDuration = getNumber("videomaxduration", cameraSettings.videoMaxDuration);
		cameraSettings.videoMaxFilesize = getNumber("videomaxfilesize", cameraSettings.videoMaxFilesize);
		cameraSettings.videoSplitFiles = ((CheckBoxPreference) this.findPreference("videosplitfiles")).isChecked();
		cameraSettings.videoSplitDelay = getNumber("videosplitdelay", cameraSettings.videoSplitDelay);
		cameraSettings.playVideoAfterRecording = ((CheckBoxPreference) this.findPreference("playvideoafterrecording")).isChecked();
		cameraSettings.useNativeVideoCameraApp = ((CheckBoxPreference) this.findPreference("usenativevideocameraapp")).isChecked();
		cameraSettings.videoExpertMode = ((CheckBoxPreference) this.findPreference("videoexpertmode")).isChecked();
		cameraSettings.videoCopySettingsFromProfile = ((CheckBoxPreference) this.findPreference("videocopysettingsfromprofile")).isChecked();
		cameraSettings.videoOutputFormat = Integer.parseInt(((ListPreference) this.findPreference("videooutputformat")).getValue());
		cameraSettings.videoVideoCodec = Integer.parseInt(((ListPreference) this.findPreference("videovideocodec")).getValue());
		cameraSettings.videoWidth = getNumber("videowidth", cameraSettings.videoWidth);
		cameraSettings.videoHeight = getNumber("videoheight", cameraSettings.videoHeight);
		cameraSettings.videoVideoBitrate = getNumber("videovideobitrate", cameraSettings.videoVideoBitrate);
		cameraSettings.videoVideoFramerate = getNumber("videovideoframerate", cameraSettings.videoVideoFramerate);
		try {
			// Accepts text such as "0.5"; empty or unparsable text leaves the previous rate.
			cameraSettings.videoCaptureRate = Float.parseFloat(((EditTextPreference) this.findPreference("videocapturerate")).getText());
		} catch(Exception e) {
			// keeps the previous rate
		}
		cameraSettings.videoAudioCodec = Integer.parseInt(((ListPreference) this.findPreference("videoaudiocodec")).getValue());
		cameraSettings.videoAudioChannels = getNumber("videoaudiochannels", cameraSettings.videoAudioChannels);
		cameraSettings.videoAudioBitrate = getNumber("videoaudiobitrate", cameraSettings.videoAudioBitrate);
		cameraSettings.videoAudioSamplingRate = getNumber("videoaudiosamplingrate", cameraSettings.videoAudioSamplingRate);
		// Runs only after every field has been copied back, so the save sees the complete set of
		// edits.
		cameraSettings.saveSettings(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the listener lives exactly as long as the
		// activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Example: base "Width" with text "640" becomes "Width  (" + set_current_value + " 640)", with
	 * two spaces because of the added blank. A null base yields just " (…)". Check boxes match
	 * neither branch, so their summary is left as it is.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// update the preference's summary with the new value
		if(key == null) {
			return;
		}

		Preference pref = findPreference(key);
		CharSequence summary = (CharSequence) preferenceSummaries.get(key);
		summary = (summary == null ? "" : summary + " ");
		if (pref instanceof ListPreference) {
			// getEntry gives the label shown for the stored value; if no entry matches, it returns
			// null, and the concatenation shows "null".
			pref.setSummary(summary + " (" + getResources().getString(R.string.set_current_value) + " " + ((ListPreference) pref).getEntry() + ")");
		} else if (pref instanceof EditTextPreference) {
			pref.setSummary(summary + " (" + getResources().getString(R.string.set_current_value) + " " + ((EditTextPreference) pref).getText() + ")");
		}
	}
}
