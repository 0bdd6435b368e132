// Stand-in for the Google Mobile Ads SDK's AdView (play-services-ads is not served here and no ad
// service is rebuilt): a plain placeholder banner that says it is one. A tap on it reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.rgb(0xFF, 0xF1, 0x76));
		setTextColor(Color.BLACK);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdClicked();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Only sets placeholder text and never calls onAdLoaded or onAdFailedToLoad, unlike the SDK,
	 * which loads asynchronously and reports the outcome to the listener.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad placeholder (" + adUnitId + ")");
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
