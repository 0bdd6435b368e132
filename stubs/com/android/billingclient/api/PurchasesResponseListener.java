// Stand-in for Google Play Billing (see BillingClient): answers a query of owned products.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
