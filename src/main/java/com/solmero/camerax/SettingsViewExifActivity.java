/*
 * Shows four checkboxes for EXIF handling (manual date fix, removing all EXIF data, removing the
 * orientation tag and removing the user data tag), loads their state from the shared
 * CameraProSettings instance in onCreate, and writes them back and saves in onPause.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

public class SettingsViewExifActivity extends Activity {
	private CameraProSettings cameraSettings = null;
	private CheckBox exifDateFixBox = null;
	private CheckBox removeAllExifBox = null;
	private CheckBox removeOrientationTagBox = null;
	private CheckBox removeUserDataTagBox = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settingsexif);
		cameraSettings = CameraProSettings.getInstance(this);
		this.cameraSettings.settingsTabIndex = 2;
		
		// The view references are kept in fields because onPause reads their checked state again.
		this.exifDateFixBox = ((CheckBox)findViewById(R.id.cbxExifDateFix));
		this.exifDateFixBox.setChecked(cameraSettings.manualExifDateFix);
		this.removeAllExifBox = ((CheckBox)findViewById(R.id.cbxRemoveAllExifData));
		this.removeAllExifBox.setChecked(cameraSettings.removeExifData);
		this.removeOrientationTagBox = ((CheckBox)findViewById(R.id.cbxRemoveExifOrientationTag));
		this.removeOrientationTagBox.setChecked(cameraSettings.removeExifOrientationFlag);
		this.removeUserDataTagBox = ((CheckBox)findViewById(R.id.cbxRemoveExifUserDataTag));
		this.removeUserDataTagBox.setChecked(cameraSettings.removeExifUserTag);
	}
	
	/**
	 * Copies all four checkbox states into cameraSettings and saves before the superclass pause
	 * runs.
	 */
	protected void onPause() {
		this.cameraSettings.manualExifDateFix = this.exifDateFixBox.isChecked();
		this.cameraSettings.removeExifData = this.removeAllExifBox.isChecked();
		this.cameraSettings.removeExifOrientationFlag = this.removeOrientationTagBox.isChecked();
		this.cameraSettings.removeExifUserTag = this.removeUserDataTagBox.isChecked();
		this.cameraSettings.saveSettings(this);
		super.onPause();
	}
}
