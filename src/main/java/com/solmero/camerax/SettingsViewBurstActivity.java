/*
 * Lets the user edit the burst settings: the delay, the number of pictures and an autofocus flag.
 * onCreate loads these from the shared CameraProSettings instance into the preferences, and
 * onPause writes them back and calls saveSettings. Each summary shows the XML text plus the
 * current value, refreshed by onSharedPreferenceChanged, which onCreate also calls once for every
 * top-level preference.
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

public class SettingsViewBurstActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CameraProSettings cameraSettings = null;
	private Map preferenceSummaries = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraSettings = CameraProSettings.getInstance(this);
		// Shared field that each settings screen sets to its own number; this screen uses 7.
		cameraSettings.settingsTabIndex = 7;
		addPreferencesFromResource(R.xml.settingsburst);
		
		// Initialize the summary string map and read the settings values
		preferenceSummaries = new HashMap();
		// Original summaries are kept so that later updates rebuild from them rather than stacking
		// value suffixes.
		for (int idx = 0; idx  < getPreferenceScreen().getPreferenceCount() ; idx++) {
			preferenceSummaries.put(getPreferenceScreen().getPreference(idx).getKey(), getPreferenceScreen().getPreference(idx).getSummary());
		}
		((EditTextPreference) this.findPreference("burstdelay")).setText(String.valueOf(cameraSettings.burstDelay));
		((EditTextPreference) this.findPreference("burstdelay")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((EditTextPreference) this.findPreference("burstnrpics")).setText(String.valueOf(cameraSettings.burstPicCount));
		((EditTextPreference) this.findPreference("burstnrpics")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((CheckBoxPreference) this.findPreference("burst_af")).setChecked(cameraSettings.afBurst);
		
		// Setup the OnChangeListener so we can update the summary
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		for (int idx = 0 ; idx < getPreferenceScreen().getPreferenceCount() ; idx++) {
			// Direct calls with a null SharedPreferences fill in the current values when the
			// screen first opens.
			onSharedPreferenceChanged(null , getPreferenceScreen().getPreference(idx).getKey());
		}
	}

	/**
	 * Copies the edited values back each time the screen is paused, then saves them.
	 */
	protected void onPause() {
		super.onPause();
		// The text is expected to be digits, matching the TYPE_CLASS_NUMBER input type set in
		// onCreate. Empty text keeps the value as it was.
		try {
			cameraSettings.burstDelay = Integer.parseInt(((EditTextPreference) this.findPreference("burstdelay")).getText());
		} catch(NumberFormatException e) {
		}
		try {
			cameraSettings.burstPicCount = Integer.parseInt(((EditTextPreference) this.findPreference("burstnrpics")).getText());
		} catch(NumberFormatException e) {
		}
		// The count is raised to at least 2 after parsing, whether the parse succeeded or not.
		// Example: entering "1" or "0" saves 2, and an earlier stored 1 also becomes 2.
		if(cameraSettings.burstPicCount < 2) {
			cameraSettings.burstPicCount = 2;
		}
		cameraSettings.afBurst = ((CheckBoxPreference) this.findPreference("burst_af")).isChecked();
		// Saving follows all the assignments so the stored settings include the clamped count.
		cameraSettings.saveSettings(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener registered in onCreate.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Writes the base summary followed by " (" current-value label, value ")". Keys of other
	 * preference types, or a null key, leave the summary as it is.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Called when SharedPreferences are changed.
		// update the preference's summary with the new value
		if(key == null) {
			return;
		}
		
		Preference pref = findPreference(key);
		// The base text comes from the map filled in onCreate; a key missing from it gives null,
		// which is treated as empty.
		CharSequence summary = (CharSequence) preferenceSummaries.get(key);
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
	}
}
