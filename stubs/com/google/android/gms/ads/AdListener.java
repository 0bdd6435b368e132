// Stand-in for the Google Mobile Ads SDK's AdListener (see AdView): only the click callback.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClicked() {
	}
}
