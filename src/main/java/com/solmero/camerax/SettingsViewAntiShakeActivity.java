/*
 * Preference screen for the anti-shake sensitivity. It copies settings.antiShakeSensitivity into
 * the list on create and shows each preference's current value after its original summary. On
 * every pause it writes the chosen value back into CameraProSettings and saves. It stays
 * registered as a shared-preference listener from onCreate until onDestroy.
 */
package com.solmero.camerax;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.HashMap;
import java.util.Map;

public class SettingsViewAntiShakeActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private CameraProSettings settings = null;
	private Map summaries = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = CameraProSettings.getInstance(this);
	    this.settings.settingsTabIndex = 5;
	    
		addPreferencesFromResource(R.xml.settingsantishake);
		// Keeps the summaries from the XML before any are rewritten, so each refresh builds on the
		// original text instead of appending to the previous one.
		summaries = new HashMap();
		for (int x=0; x<getPreferenceScreen().getPreferenceCount(); x++) {
			summaries.put(getPreferenceScreen().getPreference(x).getKey(), getPreferenceScreen().getPreference(x).getSummary());
		}
		
		ListPreference sensitivity = (ListPreference)findPreference("antishakesensitivity");
		sensitivity.setValue(String.valueOf(settings.antiShakeSensitivity));
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);		
		// Passing null for the SharedPreferences is fine here, because the method never reads that
		// argument; this fills in every summary at start.
		for (int x=0; x<getPreferenceScreen().getPreferenceCount(); x++) {
			onSharedPreferenceChanged(null, getPreferenceScreen().getPreference(x).getKey());
		}
	}

	@Override
	protected void onPause() {
		// save preferences
		super.onPause();
		
		ListPreference sensitivity = (ListPreference)findPreference("antishakesensitivity");
		// The list stores strings, so a non-numeric value would make parseInt throw here.
		settings.antiShakeSensitivity = Integer.parseInt(sensitivity.getValue());
		
		settings.saveSettings(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key != null) {
		    Preference pref = findPreference(key);
		    Object val = summaries.get(key);
		    // Example: original summary Level and entry High give "Level  (" + set_current_value +
		    // " High)", with two spaces because s already ends in one.
		    String s = val == null ? "" : val + " ";

			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference)pref;
			    pref.setSummary(s + " (" + this.getResources().getString(R.string.set_current_value) + " " + listPref.getEntry() + ")");
			} else if (pref instanceof SeekBarPreference) {
				SeekBarPreference seekbarPref = (SeekBarPreference)pref;
			    pref.setSummary(s + " (" + this.getResources().getString(R.string.set_current_value) + " " + seekbarPref.getCurrentValue() + ")");
			} else if (pref instanceof EditTextPreference) {
				EditTextPreference editPref = (EditTextPreference)pref;
				pref.setSummary(s + " (" + this.getResources().getString(R.string.set_current_value) + " " + editPref.getText() + ")");
			}
		}
	}
}
