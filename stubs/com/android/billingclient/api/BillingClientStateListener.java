// Stand-in for Google Play Billing (see BillingClient): reports the connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {

	void onBillingSetupFinished(BillingResult billingResult);
}
