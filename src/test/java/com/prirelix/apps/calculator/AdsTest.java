/*
 * Robolectric tests of banner placement, hiding under the licence and click limiting. They check
 * the visible state of each screen's containers and the "ads_preferences" file.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {

	static boolean shows(Activity activity, int containerId) {
		ViewGroup container = activity.findViewById(containerId);
		// A GONE container, an empty one or a first child that is not a loaded AdView all count as
		// not shown.
		return container.getVisibility() == View.VISIBLE && container.getChildAt(0) instanceof AdView
				&& ((AdView) container.getChildAt(0)).getText().toString().startsWith("Ad placeholder");
	}

	/**
	 * The licence as a purchase leaves it: stored, and owned in the billing stand-in's store.
	 */
	static void license() {
		prefs("ads_preferences").edit().putBoolean("has_ad_free_license", true).commit();
		// Both are needed, because a start whose purchase query finds nothing clears the stored
		// licence, as BillingTest shows.
		prefs("billing_stand_in_purchases").edit().putBoolean("ad_free_plugin", true).commit();
	}

	@Test
	public void bannerShowsAtTheBottomByDefaultAndAtTheTopWhenSet() {
		start();
		assertTrue(shows(main, R.id.ad_view_bottom) && !shows(main, R.id.ad_view_top));
		HistoryActivity history = open(HistoryActivity.class);
		assertTrue(shows(history, R.id.ad_view_history_bottom) && !shows(history, R.id.ad_view_history_top));

		// "1" selects the top containers; the test starts MainActivity again so that it picks up
		// the new setting.
		settings().edit().putString("ads_position_pref", "1").commit();
		start();
		assertTrue(shows(main, R.id.ad_view_top) && !shows(main, R.id.ad_view_bottom));
		history = open(HistoryActivity.class);
		assertTrue(shows(history, R.id.ad_view_history_top) && !shows(history, R.id.ad_view_history_bottom));
	}

	@Test
	public void noBannerWithTheLicence() {
		license();
		start();
		assertTrue(!shows(main, R.id.ad_view_bottom) && !shows(main, R.id.ad_view_top));
		HistoryActivity history = open(HistoryActivity.class);
		assertTrue(!shows(history, R.id.ad_view_history_bottom) && !shows(history, R.id.ad_view_history_top));
	}

	@Test
	public void repeatedClicksHideBannersForTheSetTime() {
		start();
		ViewGroup container = main.findViewById(R.id.ad_view_bottom);
		container.getChildAt(0).performClick();
		assertTrue(shows(main, R.id.ad_view_bottom));
		// The second click reaches the click limit, so countClick hides the container at once and
		// counts one hiding.
		container.getChildAt(0).performClick();
		assertEquals(View.GONE, container.getVisibility());
		assertEquals(1, prefs("ads_preferences").getLong("ads_hidden_times", 0));

		start();
		assertTrue(!shows(main, R.id.ad_view_bottom));
		long hiddenUntil = prefs("ads_preferences").getLong("ads_hidden_until", 0);
		// The deadline must lie within a minute of 30 minutes from now, so all_adsHiddenMinutes is
		// expected to be 30.
		assertTrue(Math.abs(hiddenUntil - System.currentTimeMillis() - 30 * 60000L) < 60000L);
		// Moving the deadline 1 ms into the past ends the hiding, so the next start shows the
		// banner again.
		prefs("ads_preferences").edit().putLong("ads_hidden_until", System.currentTimeMillis() - 1).commit();
		start();
		assertTrue(shows(main, R.id.ad_view_bottom));
	}

	@Test
	public void removeAdsScreenShowsItsBannerUntilTheLicence() {
		RemoveAdsActivity removeAds = open(RemoveAdsActivity.class);
		assertTrue(shows(removeAds, R.id.ad_view_remove_ads_top));
		// The screen is opened anew because show checks the licence only when the banner is
		// placed.
		license();
		removeAds = open(RemoveAdsActivity.class);
		assertTrue(!shows(removeAds, R.id.ad_view_remove_ads_top));
	}
}
