/*
 * Robolectric tests of the remove-ads screen. Prices come from a properties file named by the
 * "billing.prices" system property. Outcomes are read from the screen's text views, the toast, the
 * latest dialog and the stored licence flag.
 */
package com.prirelix.apps.calculator;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BillingTest extends AppTest {

	@After
	public void noPriceList() {
		// System properties outlive a test, so the price list is cleared after each one to keep it
		// out of the next.
		System.clearProperty("billing.prices");
	}

	static String text(RemoveAdsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	RemoveAdsActivity openRemoveAds() {
		return openFromMenu(R.id.action_billing, RemoveAdsActivity.class);
	}

	@Test
	public void screenShowsThePriceAndAnUnpaidPurchaseFlowBuysNothing() throws Exception {
		fileSetting("billing.prices", "ad_free_plugin=$1.99\n");
		RemoveAdsActivity removeAds = openRemoveAds();
		assertEquals("$1.99", text(removeAds, R.id.remove_ads_price));
		assertEquals(removeAds.getString(R.string.not_purchased), text(removeAds, R.id.remove_ads_status));
		removeAds.findViewById(R.id.remove_ads_billing).performClick();
		idle();
		// Without an approved purchase the flow ends with no toast and no licence.
		assertNull(toast());
		assertFalse(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
	}

	@Test
	public void unknownProductGivesAnError() {
		RemoveAdsActivity removeAds = openRemoveAds();
		removeAds.findViewById(R.id.remove_ads_billing).performClick();
		// With no price list the product is unknown, and the screen reports that with this toast.
		assertEquals("error:BillingManager", toast());
	}

	@Test
	public void completedPurchaseStoresTheLicenceAndHidesBanners() throws Exception {
		fileSetting("billing.prices", "ad_free_plugin=$1.99\n");
		RemoveAdsActivity removeAds = openRemoveAds();
		// Approving before the click lets the flow end in a purchase.
		removeAds.billingManager.billingClient.setPurchaseApproved(true);
		removeAds.findViewById(R.id.remove_ads_billing).performClick();
		idle();
		assertTrue(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
		assertEquals("-", text(removeAds, R.id.remove_ads_price));
		assertEquals(removeAds.getString(R.string.purchased), text(removeAds, R.id.remove_ads_status));
		assertEquals(removeAds.getString(R.string.remove_ads_thank_you), message());

		// A fresh start runs the owned-purchase query again; the licence survives it and no bottom
		// banner appears.
		start();
		assertTrue(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
		assertFalse(AdsTest.shows(main, R.id.ad_view_bottom));
	}

	@Test
	public void startWithNoPurchasesClearsTheLicence() {
		prefs("ads_preferences").edit().putBoolean("has_ad_free_license", true).commit();
		start();
		// The purchase query reports no ad-free purchase, so the start clears the stored flag and
		// the banner returns.
		assertFalse(prefs("ads_preferences").getBoolean("has_ad_free_license", false));
		assertTrue(AdsTest.shows(main, R.id.ad_view_bottom));
	}
}
