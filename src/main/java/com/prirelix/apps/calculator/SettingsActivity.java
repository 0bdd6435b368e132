/*
 * Shows the preference screen in the chosen theme and language, and notes whether any preference
 * changed while it was open. The listener registered in onCreate sets the flag, finish reads it
 * and onDestroy unregisters the listener.
 */
package com.prirelix.apps.calculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import helper.LocaleWrapper;
import helper.SettingsHelper;

/**
 * The settings. Leaving after a change restarts MainActivity through RestartActivity, since
 * MainActivity reads the settings in onCreate.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private boolean changed = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		SettingsHelper settingsHelper = new SettingsHelper(newBase);
		// Wrapping the base context here, before any resources are read, makes the preference
		// labels appear in the chosen language.
		super.attachBaseContext(LocaleWrapper.wrap(newBase, settingsHelper.getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// theme_pref defaults to "5", the dark grey theme; a value outside "1" to "6" keeps the
		// theme from the manifest.
		if (prefs.getString("theme_pref", "5").equals("1")) {
			setTheme(R.style.MyCustomTheme_Default);
		} else if (prefs.getString("theme_pref", "5").equals("2")) {
			setTheme(R.style.MyCustomTheme_LightBlue);
		} else if (prefs.getString("theme_pref", "5").equals("3")) {
			setTheme(R.style.MyCustomTheme_Black);
		} else if (prefs.getString("theme_pref", "5").equals("4")) {
			setTheme(R.style.MyCustomTheme_Blue);
		} else if (prefs.getString("theme_pref", "5").equals("5")) {
			setTheme(R.style.MyCustomTheme_DarkGrey);
		} else if (prefs.getString("theme_pref", "5").equals("6")) {
			setTheme(R.style.MyCustomTheme_Pink);
		}
		// setTheme must come before super.onCreate and addPreferencesFromResource, or the views
		// would be built with the old theme.
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key counts, even one set back to its old value, so a visit that wrote any preference
		// leads to a restart.
		changed = true;
	}

	@Override
	public void finish() {
		if (changed) {
			Intent intent = new Intent(this, RestartActivity.class);
			intent.putExtra("RestartActivity.main_pid", android.os.Process.myPid());
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
