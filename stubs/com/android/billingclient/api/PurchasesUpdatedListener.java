// Stand-in for Google Play Billing (see BillingClient): ends a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
