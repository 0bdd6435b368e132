/*
 * Checks when the rate dialog appears, driven by the app_rater preferences: a launch count, an
 * install date and a remind date. daysPass() moves a stored date back instead of changing the
 * clock. Each rateDialogShows() starts the activity again, so it both counts a launch and sees the
 * days that have passed.
 */
package com.prirelix.apps.calculator;

import android.content.DialogInterface;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTest {

	/**
	 * long, so days * DAY is worked out in long: 100 days is 8,640,000,000 ms, more than an int
	 * holds.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	boolean rateDialogShows() {
		start();
		return dialog() != null && message().equals(main.getString(R.string.rate_dialog_message));
	}

	static void daysPass(String key, int days) {
		// A missing key reads as 0, so moving it back gives a negative time.
		long date = prefs("app_rater").getLong(key, 0);
		prefs("app_rater").edit().putLong(key, date - days * DAY).commit();
	}

	/**
	 * The defaults' thresholds: five launches, and three days since the install.
	 */
	void reachThresholds() {
		// Five starts each count a launch, but three days have not yet passed.
		for (int launch = 1; launch <= 5; launch++) {
			assertFalse(rateDialogShows());
		}
		// Two days back is not enough; one more, three in all, makes it show.
		daysPass("install_date", 2);
		assertFalse(rateDialogShows());
		daysPass("install_date", 1);
		assertTrue(rateDialogShows());
	}

	@Test
	public void showsOnceTheThresholdsAreMetAndLaterBringsItBackAfterTheInterval() {
		reachThresholds();
		// After neutral, one day on remind_date is not enough, but two are.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(rateDialogShows());
		daysPass("remind_date", 1);
		assertFalse(rateDialogShows());
		daysPass("remind_date", 1);
		assertTrue(rateDialogShows());
	}

	@Test
	public void rateOpensTheStorePageAndStopsIt() {
		reachThresholds();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.prirelix.apps.calculator",
				shadowOf(main).getNextStartedActivity().getDataString());
		// After rating, even 100 more days bring no dialog.
		daysPass("install_date", 100);
		assertFalse(rateDialogShows());
	}

	@Test
	public void noThanksStopsIt() {
		reachThresholds();
		click(DialogInterface.BUTTON_NEGATIVE);
		daysPass("install_date", 100);
		assertFalse(rateDialogShows());
	}
}
