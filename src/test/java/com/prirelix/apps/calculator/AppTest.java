/*
 * Base for the Robolectric tests. It starts MainActivity or any other activity through
 * ActivityController, drains the main looper after each step, and reads back the display, the
 * latest dialog and the latest toast. KEYS maps button labels to view ids so that press can type a
 * sequence such as "1 + 2 =". controller and main always belong to the most recent start.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's activities and presses MainActivity's keys by their labels.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Filled once in the static block: "0" to "9" map to the digit buttons, and the other labels
	 * pair with ids by position, so both arrays must keep the same order and length.
	 */
	static final Map<String, Integer> KEYS = new HashMap<>();
	static {
		int[] digits = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
				R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };
		for (int i = 0; i < 10; i++) {
			KEYS.put(String.valueOf(i), digits[i]);
		}
		String[] labels = { "00", ".", "+", "-", "×", "÷", "=", "^", "!", "log", "√", "±", "%", "MC", "MR", "M-", "M+", "C", "CA" };
		int[] ids = { R.id.button_00, R.id.button_dot, R.id.button_add, R.id.button_subtract, R.id.button_multiply,
				R.id.button_divide, R.id.button_equal, R.id.button_power, R.id.button_factorial, R.id.button_log10,
				R.id.button_square_root, R.id.button_minus, R.id.button_percent, R.id.button_cm, R.id.button_rm,
				R.id.button_m_minus, R.id.button_m_plus, R.id.button_C, R.id.button_CA };
		for (int i = 0; i < ids.length; i++) {
			KEYS.put(labels[i], ids[i]);
		}
	}

	ActivityController<MainActivity> controller;
	MainActivity main;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts MainActivity as the launcher does, with its launch dialogs already seen.
	 */
	MainActivity start() {
		// Written with commit, not apply, so the value is stored before the activity reads its
		// preferences.
		prefs("preferences").edit().putInt("countForOpen", -1).commit();
		return launch();
	}

	MainActivity launch() {
		// Clearing the dialog record first makes dialog() see only dialogs from this launch.
		ShadowDialog.reset();
		// setup drives the activity through create, start and resume; idle then runs the work
		// those steps posted to the main looper.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	/**
	 * Starts MainActivity, picks the menu item, checks that it starts activityClass and opens that.
	 */
	<T extends Activity> T openFromMenu(int itemId, Class<T> activityClass) {
		start();
		main.onOptionsItemSelected(new RoboMenuItem(itemId));
		// Robolectric records the start intent but does not start the activity, so the class name
		// is checked here and a separate instance is opened.
		assertEquals(activityClass.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return open(activityClass);
	}

	/**
	 * A file holding these lines, set as the system property that a stand-in reads.
	 */
	static void fileSetting(String property, String lines) throws Exception {
		// Deleted when the JVM exits; the property holds only the path, so the file stays until
		// then.
		File file = File.createTempFile(property, ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), lines.getBytes("UTF-8"));
		System.setProperty(property, file.getPath());
	}

	<T extends Activity> T open(Class<T> activityClass) {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		idle();
		return activity;
	}

	/**
	 * Presses keys by label, separated by spaces: digits, 00 . + - × ÷ = ^ ! log √ ± % MC MR M- M+ C CA.
	 */
	String press(String keys) {
		// Labels are split on single spaces; a label missing from KEYS gives null, and unboxing it
		// throws NullPointerException.
		for (String key : keys.split(" ")) {
			main.findViewById(KEYS.get(key)).performClick();
		}
		return display();
	}

	String display() {
		return main.resultView.getText().toString();
	}

	static AlertDialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// null when no dialog was shown since the last reset or the latest one is no longer
		// showing; message and click need a showing dialog.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	static String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	static void click(int which) {
		// idle afterwards so the listener's posted work and any following dialog are in place
		// before the test checks.
		dialog().getButton(which).performClick();
		idle();
	}

	static String toast() {
		// null when no toast has been shown, which BillingTest uses to check that nothing was
		// reported.
		return ShadowToast.getTextOfLatestToast();
	}
}
