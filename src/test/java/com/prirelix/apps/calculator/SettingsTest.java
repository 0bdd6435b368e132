/*
 * Checks the settings screen and how each preference changes the main screen: restart after a
 * change, decimal places and rounding, number marks, hidden key rows, vibration, language and
 * theme. Most tests write a preference with commit() and then call start() again, since the main
 * activity reads the values when it is created. openSettings() reaches the settings screen through
 * the main menu.
 */
package com.prirelix.apps.calculator;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	SettingsActivity openSettings() {
		return openFromMenu(R.id.action_settings, SettingsActivity.class);
	}

	@Test
	public void leavingAfterAChangeStartsMainActivityAgain() {
		SettingsActivity settingsActivity = openSettings();
		settingsActivity.finish();
		// Finishing without a change starts nothing.
		assertEquals(null, shadowOf(settingsActivity).getNextStartedActivity());

		settingsActivity = open(SettingsActivity.class);
		// A theme_pref change while the screen is open makes finish() start RestartActivity.
		settings().edit().putString("theme_pref", "3").commit();
		settingsActivity.finish();
		Intent restart = shadowOf(settingsActivity).getNextStartedActivity();
		assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
		// The intent carries this process's id under RestartActivity.main_pid; -1 is only the
		// default when the extra is missing.
		assertEquals(android.os.Process.myPid(), restart.getIntExtra("RestartActivity.main_pid", -1));

		// Creating RestartActivity with that intent starts MainActivity, read here from the
		// application's shadow.
		Robolectric.buildActivity(RestartActivity.class, restart).create();
		assertEquals(MainActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decimalPlacesNeedAtLeastOneDigit() {
		SettingsActivity settingsActivity = openSettings();
		CustomEditTextPreference places = (CustomEditTextPreference) settingsActivity.findPreference("pointPosition_pref");
		// showDialog(null) opens the edit dialog directly; android.R.id.button1 is its positive
		// button.
		places.showDialog(null);
		View ok = places.getDialog().findViewById(android.R.id.button1);
		assertTrue(ok.isEnabled());
		// OK is disabled while the field is empty and enabled again once a digit is typed.
		places.getEditText().setText("");
		assertFalse(ok.isEnabled());
		places.getEditText().setText("3");
		assertTrue(ok.isEnabled());
	}

	@Test
	public void symbolStyle() {
		// With p the marks swap: point groups and comma is the decimal mark, so 1234.5 shows as
		// 1.234,5.
		settings().edit().putString("symbols_pref", "p").commit();
		start();
		assertEquals("1.234,5", press("1 2 3 4 . 5"));
		// With i the last three digits form a group and the rest go in pairs: 1234567 shows as
		// 12,34,567.
		settings().edit().putString("symbols_pref", "i").commit();
		start();
		assertEquals("12,34,567", press("1 2 3 4 5 6 7"));
	}

	@Test
	public void decimalPlacesAndRounding() {
		start();
		// By default 15 places are shown with the rest cut, not rounded: 0.6666… shows as
		// 0.666666666666666.
		assertEquals("0.666666666666666", press("2 ÷ 3 ="));
		settings().edit().putString("pointPosition_pref", "3").putString("pointTreat_pref", "2").commit();
		start();
		// pointPosition_pref 3 with pointTreat_pref 2 gives 3 places rounded: 0.6666… becomes
		// 0.667.
		assertEquals("0.667", press("2 ÷ 3 ="));
		settings().edit().putString("pointTreat_pref", "3").commit();
		start();
		// pointTreat_pref 3 raises the last place: 0.3333… becomes 0.334, where rounding would
		// give 0.333.
		assertEquals("0.334", press("1 ÷ 3 ="));
	}

	@Test
	public void functionAndMemoryRowsHide() {
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.function_key).getVisibility());
		settings().edit().putBoolean("display_function_key_check", false).putBoolean("display_memory_key_check", false).commit();
		start();
		// GONE rather than INVISIBLE, so the rows take no space.
		assertEquals(View.GONE, main.findViewById(R.id.function_key).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.memory_key).getVisibility());
	}

	@Test
	public void vibrateSwitch() {
		start();
		press("1");
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration is off by default.
		assertFalse(shadowOf(vibrator).isVibrating());
		settings().edit().putBoolean("checkbox_key_vibrate_sw", true).commit();
		start();
		press("1");
		// With the switch on, one key press vibrates for 55 ms.
		assertEquals(55, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void languageShowsOnEveryScreen() {
		settings().edit().putString("language_pref", "fr").commit();
		// The language setting reaches the resource configuration of both the main screen and the
		// history screen.
		assertEquals("fr", start().getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("fr", open(HistoryActivity.class).getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void theme() {
		TypedValue color = new TypedValue();
		// Resolves colorPrimary in the activity's theme; color.data holds the ARGB value.
		start().getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
		assertEquals(0xFF424242, color.data);
		// theme_pref 6 gives a different primary colour.
		settings().edit().putString("theme_pref", "6").commit();
		start().getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
		assertEquals(0xFFE91E63, color.data);
	}
}
