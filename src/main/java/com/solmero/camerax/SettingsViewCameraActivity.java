/*
 * Lets the user edit the main camera settings: picture resolution, JPEG quality and re-encoding,
 * keeping a copy of the original file, preview time and mini preview, capture button mode, gallery
 * preview and capture after touch focus. onCreate fills the preferences from the shared
 * CameraProSettings instance, building the resolution list from supportedPictureSizes when it has
 * entries. onPause reads every preference back and calls saveSettings. Summaries show the XML text
 * plus the current value and are refreshed through onSharedPreferenceChanged, which onCreate also
 * calls once per top-level preference.
 */
package com.solmero.camerax;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import java.util.HashMap;
import java.util.Map;

public class SettingsViewCameraActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CameraProSettings cameraSettings = null;
	private Map preferenceSummaries = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraSettings = CameraProSettings.getInstance(this);
		// Shared field that each settings screen sets to its own number; this screen uses 1.
		cameraSettings.settingsTabIndex = 1;
		addPreferencesFromResource(R.xml.settingscamera);

		// Initialize the summary string map and read the settings values
		preferenceSummaries = new HashMap();
		// The XML summaries are stored before any update, so value suffixes never pile up on top
		// of each other.
		for (int idx = 0; idx  < getPreferenceScreen().getPreferenceCount() ; idx++) {
			preferenceSummaries.put(getPreferenceScreen().getPreference(idx).getKey(), getPreferenceScreen().getPreference(idx).getSummary());
		}

		// Setup the image resolution list 
		if(cameraSettings.supportedPictureSizes != null && cameraSettings.supportedPictureSizes.size() > 0) {
			// The list is built only when supportedPictureSizes has entries. Otherwise the entries from
			// the XML resource stay as they are.
			CharSequence[] entries = new CharSequence[cameraSettings.supportedPictureSizes.size()];
			CharSequence[] entryValues = new CharSequence[cameraSettings.supportedPictureSizes.size()];
			for(int idx= 0;idx < cameraSettings.supportedPictureSizes.size() ; idx++) {
				Camera.Size size = (Camera.Size) cameraSettings.supportedPictureSizes.get(idx);
				// The label joins the megapixel text from CameraProActivity.formatMegapixels, the
				// width x height in pixels and the aspect-ratio label from
				// CameraProSettings.getAspectRatioLabel.
				entries[idx] = CameraProActivity.formatMegapixels(size) + ": " + size.width + "x" + size.height + " (" + CameraProSettings.getAspectRatioLabel(size.width, size.height) + ")";
				// Entry values are positions in supportedPictureSizes, so imageResolutionIdx is an index
				// into that list.
				entryValues[idx] = String.valueOf(idx);
			}
			
			((ListPreference) this.findPreference("imageresolution")).setEntryValues(entryValues);
			((ListPreference) this.findPreference("imageresolution")).setEntries(entries);
			((ListPreference) this.findPreference("imageresolution")).setValue(String.valueOf(cameraSettings.imageResolutionIdx));
		}
		
		((SeekBarPreference) this.findPreference("jpegquality")).setCurrentValue(cameraSettings.jpegQuality);
		((CheckBoxPreference) this.findPreference("jpegReEncode")).setChecked(cameraSettings.jpegReEncode);
		((CheckBoxPreference) this.findPreference("jpegKeepCopyOfOriginalFile")).setChecked(cameraSettings.jpegKeepCopyOfOriginalFile);
		((EditTextPreference) this.findPreference("imagepreviewtime")).setText(String.valueOf(cameraSettings.imagePreviewTime));
		((EditTextPreference) this.findPreference("imagepreviewtime")).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		((CheckBoxPreference) this.findPreference("showMiniPreview")).setChecked(cameraSettings.showMiniPreview);
		((ListPreference) this.findPreference("capturebtnmode")).setValue(String.valueOf(cameraSettings.captureButtonMode));
		((CheckBoxPreference) this.findPreference("showpreviewingallery")).setChecked(cameraSettings.showPreviewInGallery);
		((CheckBoxPreference) this.findPreference("captureAfterTouchFocus")).setChecked(cameraSettings.captureAfterTouchFocus);

		
		// Setup the OnChangeListener so we can update the summary
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Calling the listener with null preferences for each key shows the current values right
		// away.
		for (int idx = 0 ; idx < getPreferenceScreen().getPreferenceCount() ; idx++) {
			onSharedPreferenceChanged(null , getPreferenceScreen().getPreference(idx).getKey());
		}
	}

	/**
	 * Copies every preference back into cameraSettings whenever the screen is paused, then saves
	 * once at the end.
	 */
	protected void onPause() {
		super.onPause();
		
		try {
			// A null or non-numeric value makes parseInt throw, and the catch keeps the previous
			// imageResolutionIdx.
			cameraSettings.imageResolutionIdx = Integer.parseInt(((ListPreference) this.findPreference("imageresolution")).getValue());
		} catch(Exception e) {
			// nothing to do here
		}
		// JPEG quality comes from the custom SeekBarPreference's current value rather than from
		// the SharedPreferences store.
		cameraSettings.jpegQuality = ((SeekBarPreference) this.findPreference("jpegquality")).getCurrentValue();
		cameraSettings.jpegReEncode = ((CheckBoxPreference) this.findPreference("jpegReEncode")).isChecked();
		cameraSettings.jpegKeepCopyOfOriginalFile = ((CheckBoxPreference) this.findPreference("jpegKeepCopyOfOriginalFile")).isChecked();
		// Empty text keeps the preview time as it was.
		try {
			cameraSettings.imagePreviewTime = Integer.parseInt(((EditTextPreference) this.findPreference("imagepreviewtime")).getText());
		} catch(NumberFormatException e) {
		}
		cameraSettings.showMiniPreview = ((CheckBoxPreference) this.findPreference("showMiniPreview")).isChecked();
		// The capture button mode is stored as the list's value string and read back as an int.
		cameraSettings.captureButtonMode = Integer.parseInt(((ListPreference) this.findPreference("capturebtnmode")).getValue());
		cameraSettings.showPreviewInGallery = ((CheckBoxPreference) this.findPreference("showpreviewingallery")).isChecked();
		cameraSettings.captureAfterTouchFocus = ((CheckBoxPreference) this.findPreference("captureAfterTouchFocus")).isChecked();

		
		// Runs after all fields are assigned, so one save stores the full set.
		cameraSettings.saveSettings(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreate.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Rebuilds a summary as base text plus " (" current-value label and the value ")", using the
	 * selected entry for lists, the current value for seek bars and the text for text fields.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Called when SharedPreferences are changed.
		// update the preference's summary with the new value
		if(key == null) {
			return;
		}
		
		Preference pref = findPreference(key);
		// The base summary comes from the map filled in onCreate; a null base becomes an empty
		// string.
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
			// Any error while building a summary is printed, and the summary stays as it was.
			e.printStackTrace();
		}
	}
}
