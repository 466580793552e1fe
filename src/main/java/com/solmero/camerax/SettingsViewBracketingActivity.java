/*
 * Lets the user edit the bracketing settings: a delay and a settling time as numbers, an autofocus
 * checkbox, and one exposure-compensation choice per slot of bracketExpCompIdxs. onCreate copies
 * values from the shared CameraProSettings instance into the preferences and builds the exposure
 * list from the camera's compensation range. onPause copies the preference values back and calls
 * saveSettings. Each preference summary shows its base text from the XML plus the current value,
 * refreshed by onSharedPreferenceChanged, which onCreate also calls once per preference.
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SettingsViewBracketingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shared instance from CameraProSettings.getInstance; onCreate reads its fields and onPause
	 * writes them back before saving.
	 */
	private CameraProSettings cameraSettings = null;
	/**
	 * Maps each preference key to its summary as loaded from the XML, with values stored as
	 * CharSequence.
	 */
	private Map preferenceSummaries = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraSettings = CameraProSettings.getInstance(this);
		// Each settings screen writes its own number into this shared field: 8 here, 7 for burst,
		// 1 for camera and 2 for EXIF.
		cameraSettings.settingsTabIndex = 8;
		addPreferencesFromResource(R.xml.settingsbracketing);
		
		// Initialize the summary string map and read the settings values
		preferenceSummaries = new HashMap();
		// Base summaries must be captured before any update, because onSharedPreferenceChanged
		// overwrites each summary with base text plus the current value. Only direct children of
		// the screen are recorded.
		for (int idx = 0; idx  < getPreferenceScreen().getPreferenceCount() ; idx++) {
			preferenceSummaries.put(getPreferenceScreen().getPreference(idx).getKey(), getPreferenceScreen().getPreference(idx).getSummary());
		}
		((EditTextPreference) this.findPreference("bracketingdelay")).setText(String.valueOf(cameraSettings.bracketingDelay));
		((EditTextPreference) this.findPreference("bracketingdelay")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditTextPreference) this.findPreference("bracketingSettlingTime")).setText(String.valueOf(cameraSettings.bracketingSettlingTime));
		((EditTextPreference) this.findPreference("bracketingSettlingTime")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((CheckBoxPreference) this.findPreference("bracketing_af")).setChecked(cameraSettings.afBracketing);

		// Setup the exposure compensation list
		int expRange = Math.abs(cameraSettings.minExposureCompensation) + 1;
		expRange += cameraSettings.maxExposureCompensation;
		if(cameraSettings.exposureCompensationSupported) {
			expRange++;
		}
		
		// With minExposureCompensation -2, maxExposureCompensation 2 and support reported,
		// expRange is 2 + 1 + 2 + 1 = 6: Off at position 0 and the steps -2 to 2 at positions 1 to
		// 5.
		CharSequence[] entries = new CharSequence[expRange];
		CharSequence[] entryValues = new CharSequence[expRange];
		entries[0] = getResources().getString(R.string.set_off);
		// Off is stored as value "0", so a slot holding 0 means no compensation for that shot.
		entryValues[0] = String.valueOf(0);
		if(expRange > 1) {
			int counter = 1;
			for(int idx= cameraSettings.minExposureCompensation;idx <= cameraSettings.maxExposureCompensation ; idx++) {
				DecimalFormat df = new DecimalFormat("0.00");
				// Example: idx -2 with a exposureCompensationStep of 0.5 gives the label "-1.00 EV".
				double evCompValue = idx * cameraSettings.exposureCompensationStep;
				entries[counter] = df.format(evCompValue) + " EV";
				// The stored value is the list position, not the EV amount. With a minimum of -2,
				// the step -2 gets value "1", so bracketExpCompIdxs holds positions.
				entryValues[counter]= String.valueOf(counter);
				counter++;
			}
		}
		
		// Slot idx is shown by the preference keyed expcomp(idx + 1), so the array length decides
		// which keys are used, from expcomp1 upward.
		for(int idx = 0; idx < cameraSettings.bracketExpCompIdxs.length; idx ++) {
			// Reset indices outside the list range
			if(cameraSettings.bracketExpCompIdxs[idx] < 0 || cameraSettings.bracketExpCompIdxs[idx] >= expRange) {
				// Example: a stored 7 with expRange 6 falls outside 0 to 5 and becomes 0, which is
				// Off.
				cameraSettings.bracketExpCompIdxs[idx] = 0;
			}
			((ListPreference) this.findPreference("expcomp" + String.valueOf(idx + 1))).setEntryValues(entryValues);
			((ListPreference) this.findPreference("expcomp" + String.valueOf(idx + 1))).setEntries(entries);
			((ListPreference) this.findPreference("expcomp" + String.valueOf(idx + 1))).setValue(String.valueOf(cameraSettings.bracketExpCompIdxs[idx]));
		}
		
		// Setup the OnChangeListener so we can update the summary
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The listener is called directly with a null SharedPreferences so that every summary
		// shows its current value as soon as the screen opens.
		for (int idx = 0 ; idx < getPreferenceScreen().getPreferenceCount() ; idx++) {
			onSharedPreferenceChanged(null , getPreferenceScreen().getPreference(idx).getKey());
		}
	}

	/**
	 * Runs whenever the screen leaves the foreground, so edits are saved even if the activity is
	 * never destroyed.
	 */
	protected void onPause() {
		super.onPause();
		// Empty text keeps the value as it was.
		try {
			cameraSettings.bracketingDelay = Integer.parseInt(((EditTextPreference) this.findPreference("bracketingdelay")).getText());
		} catch(NumberFormatException e) {
		}
		cameraSettings.afBracketing = ((CheckBoxPreference) this.findPreference("bracketing_af")).isChecked();
		try {
			cameraSettings.bracketingSettlingTime = Integer.parseInt(((EditTextPreference) this.findPreference("bracketingSettlingTime")).getText());
		} catch(NumberFormatException e) {
		}

		for(int idx = 0; idx < cameraSettings.bracketExpCompIdxs.length; idx ++) {
			// The value read back is the position string set through entryValues in onCreate.
			cameraSettings.bracketExpCompIdxs[idx] = Integer.parseInt( ((ListPreference) this.findPreference("expcomp"+String.valueOf(idx + 1))).getValue());
		}
		
		// Saving comes last so the copied delay, settling time, autofocus flag and all slots are
		// stored together.
		cameraSettings.saveSettings(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in onCreate, so it is not called after the activity is
		// gone.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Rebuilds the summary as base text, a space, then " (" plus the set_current_value string, the
	 * value and ")". For a list the value is the selected entry label, such as "-1.00 EV". Other
	 * preference types keep their summary unchanged.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Called when SharedPreferences are changed.
		// update the preference's summary with the new value
		if(key == null) {
			// A null key has no preference to update.
			return;
		}
		
		Preference pref = findPreference(key);
		// Starting from the stored base text means repeated changes replace the value part instead
		// of appending another one.
		CharSequence summary = (CharSequence) preferenceSummaries.get(key);
		try {
			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				summary = (summary == null ? "" : summary + " ");
				pref.setSummary(summary + " (" + getResources().getString(R.string.set_current_value) + " " + listPref.getEntry() + ")");
			}  else if (pref instanceof SeekBarPreference) {
				SeekBarPreference seekPref = (SeekBarPreference) pref;
				summary = (summary == null ? "" : summary + " ");
				pref.setSummary(summary + " (" + getResources().getString(R.string.set_current_value) + " " + seekPref.getCurrentValue() + ")");				
			} else if (pref instanceof EditTextPreference) {
				EditTextPreference textPref = (EditTextPreference) pref;
				summary = (summary == null ? "" : summary + " ");
				pref.setSummary(summary + " (" + getResources().getString(R.string.set_current_value) + " " + textPref.getText() + ")");
			}
		} catch(Exception e) {
			// A failure while building the summary is printed and leaves the old summary in place.
			e.printStackTrace();
		}
	}
}
