// Stand-in for Google Play Billing's client (the served billing 4.0.0 talks only to the Play
// Store, which no machine here has; a billing service is not rebuilt). It answers unpaid: it
// connects, owns nothing, prices products from the file that the system property
// "billing.prices" names (lines sku=price), and ends every purchase flow with no purchase.
// Only a test may complete one, by calling setPurchaseApproved(true) first; what it buys is kept
// in the app's data as the store would keep it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class BillingClient {

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
	}

	private final SharedPreferences owned;
	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean purchaseApproved;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		owned = context.getSharedPreferences("billing_stand_in_purchases", Context.MODE_PRIVATE);
		purchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * A no-op in this stub; the library's build() throws unless pending purchases were
		 * enabled.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * No listener check here, whereas the library's build() throws without one.
		 */
		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}

	public void startConnection(final BillingClientStateListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Always OK here.
				listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	/**
	 * Only drops callbacks still queued; the library also closes its service connection.
	 */
	public void endConnection() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * skuType is ignored, so every owned product is returned whatever the type.
	 */
	public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
		final List<Purchase> purchases = new ArrayList<>();
		for (String sku : owned.getAll().keySet()) {
			purchases.add(new Purchase(sku));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
			}
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<SkuDetails> details = new ArrayList<>();
		int code = BillingResponseCode.OK;
		Properties prices = new Properties();
		String file = System.getProperty("billing.prices");
		if (file != null) {
			try (Reader reader = new FileReader(file)) {
				prices.load(reader);
			} catch (IOException e) {
				code = BillingResponseCode.ITEM_UNAVAILABLE;
			}
		}
		for (String sku : params.getSkusList()) {
			if (prices.getProperty(sku) != null) {
				details.add(new SkuDetails(sku, prices.getProperty(sku)));
			}
		}
		final BillingResult result = new BillingResult(code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSkuDetailsResponse(result, details);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final String sku = params.getSkuDetails().getSku();
		final boolean paid = purchaseApproved;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					owned.edit().putBoolean(sku, true).apply();
					purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
							Collections.singletonList(new Purchase(sku)));
				} else {
					purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
				}
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	/**
	 * Stand-in only, for tests: the next purchase flow ends paid.
	 */
	public void setPurchaseApproved(boolean approved) {
		purchaseApproved = approved;
	}
}
