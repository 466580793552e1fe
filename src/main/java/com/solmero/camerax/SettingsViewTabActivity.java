package com.solmero.camerax;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/** Tab activity to access its sub-activities. */
public class SettingsViewTabActivity extends TabActivity {
    private CameraProSettings cameraSettings = null;

    @Override
    public void onCreate(final Bundle icicle) {
	super.onCreate(icicle);

	setContentView(R.layout.settingstabview);

	cameraSettings = CameraProSettings.getInstance(this);

	// Read before any addTab. The first addTab makes tab 0 current, which starts
	// SettingsViewGeneralActivity, and its onCreate sets settingsTabIndex to 0.
	final int tabToSet = cameraSettings.settingsTabIndex;

	final Resources res = getResources(); // Resource object to get
					      // Drawables

	final TabHost tabHost = getTabHost(); // The activity TabHost
	TabHost.TabSpec spec; // Reusable TabSpec for each tab
	// A fresh Intent is built for every tab; only the variable is reused.
	Intent intent; // Reusable Intent for each tab

	// Create an Intent to launch an Activity for the tab (to be reused).
	intent = new Intent().setClass(this, SettingsViewGeneralActivity.class);

	// Initialize a TabSpec for each tab, add the intent to launch the tab
	// content, and set the indicator (label, icon etc.) on the tab.
	spec = tabHost
		.newTabSpec("general")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(R.drawable.settingsbtn_01));
	// The labels are empty, so every tab shows only its icon.
	tabHost.addTab(spec);

	// Tab positions must match the settingsTabIndex each sub-activity writes: general 0, camera 1, exif
	// 2, save 3, selftimer 4, antishake 5, timelapse 6, burst 7, bracket 8, video 9. Reordering
	// the tabs means changing those numbers.
	intent = new Intent().setClass(this, SettingsViewCameraActivity.class);
	spec = tabHost
		.newTabSpec("camera")
		.setContent(intent)
		.setIndicator(
			"",
			res.getDrawable(
				R.drawable.btn_cameramodenormal_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this, SettingsViewExifActivity.class);
	spec = tabHost
		.newTabSpec("exif")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(R.drawable.btn_exif_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this, SettingsViewSaveActivity.class);
	spec = tabHost
		.newTabSpec("save")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(R.drawable.btn_savefile_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this,
		SettingsViewSelfTimerActivity.class);
	spec = tabHost
		.newTabSpec("selftimer")
		.setContent(intent)
		.setIndicator(
			"",
			res.getDrawable(
				R.drawable.btn_cameramodeselftimer_01));
	tabHost.addTab(spec);

	intent = new Intent()
		.setClass(this, SettingsViewAntiShakeActivity.class);
	spec = tabHost
		.newTabSpec("antishake")
		.setContent(intent)
		.setIndicator(
			"",
			res.getDrawable(R.drawable
				                        .btn_cameramodeantishake_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this,
		SettingsViewTimeLapseActivity.class);
	spec = tabHost
		.newTabSpec("timelapse")
		.setContent(intent)
		.setIndicator(
			"",
			res.getDrawable(
				R.drawable.btn_cameramodetimelapse_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this, SettingsViewBurstActivity.class);
	spec = tabHost
		.newTabSpec("burst")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(R.drawable.btn_cameramodeburst_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this,
		SettingsViewBracketingActivity.class);
	spec = tabHost
		.newTabSpec("bracket")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(
				R.drawable.btn_cameramodebracket_01));
	tabHost.addTab(spec);

	intent = new Intent().setClass(this, SettingsViewVideoActivity.class);
	spec = tabHost
		.newTabSpec("video")
		.setContent(intent)
		.setIndicator("",
			res.getDrawable(
				R.drawable.btn_cameramodevideo_01));
	tabHost.addTab(spec);

	// Runs after every tab is added, so each stored index points to an existing tab. TabHost
	// ignores an index outside the added tabs.
	tabHost.setCurrentTab(tabToSet);
    }
}
