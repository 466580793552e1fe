/*
 * Shows the time-lapse options as a preference screen: the interval as an editable number and an
 * autofocus checkbox. onCreate fills both from the shared CameraProSettings, records each XML
 * summary and refreshes the summaries once. onSharedPreferenceChanged then rebuilds a summary from
 * its default text plus the current value. onPause copies both values back and calls saveSettings,
 * and onDestroy unregisters the listener.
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

/** Restores and sets time-lapse settings. */
public class SettingsViewTimeLapseActivity extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
    private CameraProSettings cameraSettings = null;

    /** Used to make default summary text distinguishable from current value summary text. */
    private Map defaultSummaries = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	cameraSettings = CameraProSettings.getInstance(this);
	// 6 is the time-lapse tab's position in SettingsViewTabActivity, which reads this index to
	// pick the tab it shows on its next start.
	cameraSettings.settingsTabIndex = 6;

	addPreferencesFromResource(R.xml.settingstimelapse);

	// Store default summary text.
	defaultSummaries = new HashMap();
	// Captured before any summary is changed, so each rebuilt summary starts from the XML text
	// rather than from the previous suffix.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    defaultSummaries.put(getPreferenceScreen().getPreference(i)
		    .getKey(), getPreferenceScreen().getPreference(i)
		    .getSummary());
	}

	((EditTextPreference) findPreference("timelapseinterval"))
		.setText(String.valueOf(cameraSettings.timeLapseInterval));
	((EditTextPreference) findPreference("timelapseinterval")).getEditText()
		.setInputType(InputType.TYPE_CLASS_NUMBER);
	((CheckBoxPreference) findPreference("timelapse_af"))
		.setChecked(cameraSettings.afTimelapse);

	// Set up a listener whenever a key changes.
	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

	// Manually trigger an update.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    // The listener was registered after setText and setChecked, so this loop produces the
	    // first summaries. A null SharedPreferences is fine because only the key is read.
	    onSharedPreferenceChanged(null, getPreferenceScreen()
		    .getPreference(i).getKey());
	}
    }

    @Override
    protected void onPause() {
	super.onPause();

	// Empty or invalid input keeps the interval as it was.
	try {
	    // Text such as "30" is stored as 30. Integer.parseInt also throws for null text, so an
	    // unset field keeps the old interval too.
	    cameraSettings.timeLapseInterval = Integer
		    .parseInt(((EditTextPreference) findPreference("timelapseinterval"))
			    .getText());
	} catch (NumberFormatException e) {
	}

	// Copied back whether or not the interval parsed, since the two values are handled
	// independently.
	cameraSettings.afTimelapse = ((CheckBoxPreference) findPreference("timelapse_af"))
		.isChecked();

	// Runs after both fields are updated, so each pause persists the current time-lapse values.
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
	// A key not on this screen makes findPreference return null and matches no branch. The
	// timelapse_af checkbox matches none either, so it keeps its XML summary.
	if (key != null) {
	    final Preference prefs = findPreference(key);
	    final CharSequence defaultSum = (CharSequence) defaultSummaries
		    .get(key);
	    if (prefs instanceof ListPreference) {
		final ListPreference lp = (ListPreference) prefs;
		prefs.setSummary(new StringBuilder((defaultSum == null ? ""
			: (defaultSum + " "))).append(" (")
			.append(getResources().getString(
				R.string.set_current_value)).append(" ")
			.append(lp.getEntry()).append(")").toString());
	    } else if (prefs instanceof SeekBarPreference) {
		final SeekBarPreference sp = (SeekBarPreference) prefs;
		prefs.setSummary(new StringBuilder((defaultSum == null ? ""
			: (defaultSum + " "))).append(" (")
			.append(getResources().getString(
				R.string.set_current_value)).append(" ")
			.append(sp.getCurrentValue()).append(")").toString());
	    } else if (prefs instanceof EditTextPreference) {
		final EditTextPreference ep = (EditTextPreference) prefs;
		// For example, an interval text of "30" gives the default summary, two spaces, "(", the
		// set_current_value text, " 30" and ")".
		prefs.setSummary(new StringBuilder((defaultSum == null ? ""
			: (defaultSum + " "))).append(" (")
			.append(getResources().getString(
				R.string.set_current_value)).append(" ")
			.append(ep.getText()).append(")").toString());
	    }
	}
    }
}
