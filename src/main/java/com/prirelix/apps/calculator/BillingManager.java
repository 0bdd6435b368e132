/*
 * Wraps one BillingClient for a single activity. The constructor builds it with this object as the
 * purchase listener and starts connecting at once, so callers wait for
 * BillingCallback.onBillingReady before they query SKU details or launch a flow. The
 * owned-purchase query and the purchase listener both end in BillingCallback.onPurchasesUpdated,
 * and the int tells them apart. Besides the client, connectionState is the only state kept.
 * destroy ends the connection, and the object is never reconnected.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the billing client on creation. Once connected it calls onBillingReady(), then
 * reports the owned purchases with response code 0; a purchase made through the purchase flow
 * comes with 1. A failed query reports nothing.
 */
public class BillingManager implements PurchasesUpdatedListener {

	public interface BillingCallback {
		void onBillingReady();

		void onPurchasesUpdated(List purchases, int responseCode);
	}

	private final Activity activity;
	private final BillingCallback callback;
	/**
	 * Package-private so tests can reach the client through the activity that owns this manager.
	 */
	final BillingClient billingClient;
	/**
	 * Set to the OK response code on a successful setup and back to -1 by destroy; a failed setup
	 * leaves it at -1.
	 */
	private int connectionState = -1;

	public BillingManager(Activity activity, final BillingCallback callback) {
		this.activity = activity;
		this.callback = callback;
		billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// A failed setup returns silently: there is no retry, onBillingReady is not called
				// and connectionState stays -1.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					return;
				}
				connectionState = billingResult.getResponseCode();
				// onBillingReady is called before the purchase query starts, so the callback sees
				// readiness first and the owned purchases later.
				callback.onBillingReady();
				billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							callback.onPurchasesUpdated(purchases, 0);
						}
					}
				});
			}
		});
	}

	/**
	 * -1 until connected.
	 */
	public int getConnectionState() {
		return connectionState;
	}

	public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
		billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(),
				listener);
	}

	/**
	 * Needs SkuDetails from querySkuDetailsAsync; the outcome arrives later through
	 * onPurchasesUpdated below, not as a return value.
	 */
	public void initiatePurchaseFlow(SkuDetails skuDetails, String skuType) {
		billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Cancelled or failed flows and a null list are dropped, so the callback hears only about
		// successful purchases.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			callback.onPurchasesUpdated(purchases, 1);
		}
	}

	/**
	 * Once the client is ended this manager does not reconnect, so a new one must be built.
	 */
	public void destroy() {
		connectionState = -1;
		billingClient.endConnection();
	}
}
