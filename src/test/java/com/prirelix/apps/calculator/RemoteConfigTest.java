/*
 * Checks the update notice that remote config values drive, read from a file named by the
 * remoteconfig.file system property through fileSetting(). offline() clears that property after
 * every test, so later tests see no fetched values. Whether the notice shows also depends on the
 * countTargetUpdate entry in the preferences. Tests remove that key before starting again so the
 * notice shows once more.
 */
package com.prirelix.apps.calculator;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteConfigTest extends AppTest {

	static void fetched(String lines) throws Exception {
		fileSetting("remoteconfig.file", lines);
	}

	@After
	public void offline() {
		System.clearProperty("remoteconfig.file");
	}

	@Test
	public void updateNoticeShowsOnTheFirstLaunchAndEveryTenthAfter() throws Exception {
		fetched("calculator_latest_version=73\n");
		for (int launch = 1; launch <= 21; launch++) {
			start();
			boolean shows = dialog() != null && message().equals(main.getString(R.string.count_target_update_message));
			// launch % 10 == 1 holds for launches 1, 11 and 21 only; the launch number labels a
			// failing case.
			assertEquals("launch " + launch, launch % 10 == 1, shows);
		}
	}

	@Test
	public void updateNoticeNamesTheKnownBugOfThisVersion() throws Exception {
		// With a target list 70,72 set, the message is expected to end with the has-bug text.
		fetched("calculator_latest_version=74\ncalculator_update_target_version=70,72\n");
		start();
		assertTrue(message().endsWith(main.getString(R.string.count_target_has_bug_update_message)));
	}

	@Test
	public void updateNowOpensTheStoreOrElseTheWebPage() throws Exception {
		fetched("calculator_latest_version=73\n");
		start();
		// The first positive answer opens the market: link.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.prirelix.apps.calculator",
				shadowOf(main).getNextStartedActivity().getDataString());

		prefs("preferences").edit().remove("countTargetUpdate").commit();
		// checkActivities(true) makes Robolectric throw for intents that nothing resolves, so the
		// market: link fails and the web link is started instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.prirelix.apps.calculator"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the https intent resolves, to a made-up browser activity.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		start();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void neverAndTheSettingStopTheNotice() throws Exception {
		fetched("calculator_latest_version=73\n");
		start();
		// Negative keeps it hidden through launch 12, past launch 11, where it would show again.
		click(DialogInterface.BUTTON_NEGATIVE);
		for (int launch = 2; launch <= 12; launch++) {
			start();
			assertNull(dialog());
		}
		// Even with the counter removed, update_check_pref off keeps it hidden.
		prefs("preferences").edit().remove("countTargetUpdate").commit();
		settings().edit().putBoolean("update_check_pref", false).commit();
		start();
		assertNull(dialog());
	}

	@Test
	public void nothingShowsWithoutFetchedValues() {
		start();
		assertNull(dialog());
		// With nothing fetched, remote config is expected to answer 2 for all_adsMaxClickTimes.
		assertEquals(2, main.remoteConfig.getLong("all_adsMaxClickTimes"));
	}
}
