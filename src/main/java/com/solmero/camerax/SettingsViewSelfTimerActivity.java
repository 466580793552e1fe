/*
 * Shows the self-timer delay as an editable number on a preference screen. onCreate fills the
 * field from the shared CameraProSettings, records each XML summary and refreshes the summaries
 * once. After that, onSharedPreferenceChanged rebuilds a summary from its default text plus the
 * current value on each change. onPause parses the field, keeps the delay at 1 or more and saves,
 * and onDestroy unregisters the listener.
 */
package com.solmero.camerax;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import java.util.HashMap;
import java.util.Map;

/** Restores and sets self-timer settings. */
public class SettingsViewSelfTimerActivity extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
    private CameraProSettings cameraSettings = null;

    /** Used to make default summary text distinguishable from current value summary text. */
    private Map defaultSummaries = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	cameraSettings = CameraProSettings.getInstance(this);
	// 4 is the self-timer tab's position in SettingsViewTabActivity, which reads this index to
	// pick the tab it shows on its next start.
	cameraSettings.settingsTabIndex = 4;

	addPreferencesFromResource(R.xml.settingsselftimer);

	// Store default summary text.
	defaultSummaries = new HashMap();
	// Captured before any summary is changed, so later summaries are rebuilt from the XML text
	// instead of being appended to the previous one.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    defaultSummaries.put(getPreferenceScreen().getPreference(i)
		    .getKey(), getPreferenceScreen().getPreference(i)
		    .getSummary());
	}

	((EditTextPreference) findPreference("selftimerdelay"))
		.setText(String.valueOf(cameraSettings.selfTimerInterval));
	((EditTextPreference) findPreference("selftimerdelay")).getEditText()
		.setInputType(InputType.TYPE_CLASS_NUMBER);

	// Set up a listener whenever a key changes.
	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

	// Manually trigger an update.
	for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
	    // The listener was registered only after setText, so this loop produces the first
	    // summaries. A null SharedPreferences is fine because only the key is read.
	    onSharedPreferenceChanged(null, getPreferenceScreen()
		    .getPreference(i).getKey());
	}
    }

    @Override
    protected void onPause() {
	super.onPause();

	try {
	    // Integer.parseInt throws NumberFormatException for null text as well as for empty or
	    // non-digit text, so an unset field also reaches the catch.
	    cameraSettings.selfTimerInterval = Integer
		    .parseInt(((EditTextPreference) findPreference("selftimerdelay"))
			    .getText());
	} catch (NumberFormatException e) {
	    // Empty or invalid input falls back to the minimum delay.
	    cameraSettings.selfTimerInterval = 1;
	}
	// Catches zero and negative numbers: "0" becomes 1, while "7" stays 7.
	if (cameraSettings.selfTimerInterval <= 0)
	    cameraSettings.selfTimerInterval = 1;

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
	// A key not on this screen makes findPreference return null and matches no branch. No
	// exception is caught in this method.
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
		// For example, a delay text of "5" gives the default summary, two spaces, "(", the
		// set_current_value text, " 5" and ")".
		prefs.setSummary(new StringBuilder((defaultSum == null ? ""
			: (defaultSum + " "))).append(" (")
			.append(getResources().getString(
				R.string.set_current_value)).append(" ")
			.append(ep.getText()).append(")").toString());
	    }
	}
    }
}
