/*
 * Creates one AdView lazily, attaches it to a container found by id in the activity and loads a
 * request into it. show is static so that SettingsHelper can place an AdView made elsewhere the
 * same way. The AdView's click listener drives countClick, which keeps its click window and hiding
 * deadline in the "ads_preferences" file, the same file that holds the licence flag, so the limits
 * survive restarts. pause, resume and destroy only forward to the AdView once loadAd has created
 * it.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * One banner in one container. No banner shows while the ad-free licence is stored. With
 * limitClicks, all_adsMaxClickTimes clicks within all_adsClickCountMinutes hide the banner for
 * all_adsHiddenMinutes, and each such hiding adds one to "ads_hidden_times".
 */
public class AdBannerManager {

	private final Activity activity;
	private final boolean limitClicks;
	private final int containerId;
	private final String adUnitId;
	private final FirebaseRemoteConfig remoteConfig;
	private final SharedPreferences adsPrefs;
	private AdView adView;

	public AdBannerManager(Activity activity, boolean limitClicks, int containerId, String adUnitId,
			FirebaseRemoteConfig remoteConfig) {
		this.activity = activity;
		this.limitClicks = limitClicks;
		this.containerId = containerId;
		this.adUnitId = adUnitId;
		this.remoteConfig = remoteConfig;
		adsPrefs = activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE);
	}

	public void loadAd() {
		// The check reads the stored deadline, so it also holds across app starts; while the
		// banner is hidden no AdView is created.
		if (limitClicks && System.currentTimeMillis() < adsPrefs.getLong("ads_hidden_until", 0)) {
			activity.findViewById(containerId).setVisibility(View.GONE);
			return;
		}
		// Created once; later loadAd calls reuse the view and its listener.
		if (adView == null) {
			adView = new AdView(activity);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClicked() {
					countClick();
				}
			});
		}
		show(activity, containerId, adView, adUnitId);
	}

	/**
	 * Puts adView, loaded, into the container, or hides the container while the licence is stored.
	 */
	static void show(Activity activity, int containerId, AdView adView, String adUnitId) {
		ViewGroup container = activity.findViewById(containerId);
		if (activity.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
				.getBoolean("has_ad_free_license", false)) {
			container.setVisibility(View.GONE);
			return;
		}
		// Only a view without a parent is added and given the unit id, so repeated calls neither
		// add it twice (addView would throw) nor set the id again.
		if (adView.getParent() == null) {
			adView.setAdUnitId(adUnitId);
			container.addView(adView);
		}
		container.setVisibility(View.VISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void countClick() {
		if (!limitClicks) {
			return;
		}
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L;
		long firstClick = adsPrefs.getLong("ads_first_click_time", 0);
		int clicks = adsPrefs.getInt("ads_click_times", 0);
		// A click that comes after the window has run out, measured from the stored first click,
		// starts a fresh window with zero clicks.
		if (now - firstClick > remoteConfig.getLong("all_adsClickCountMinutes") * minute) {
			firstClick = now;
			clicks = 0;
		}
		clicks++;
		SharedPreferences.Editor editor = adsPrefs.edit();
		// Example with all_adsMaxClickTimes 2 and all_adsClickCountMinutes 5: the first click
		// stores firstClick = now and a count of 1. A second click 3 minutes later makes 2, which
		// reaches the limit, so ads_hidden_until becomes now plus all_adsHiddenMinutes × 60000 ms
		// and the count restarts at 0.
		if (clicks >= remoteConfig.getLong("all_adsMaxClickTimes")) {
			clicks = 0;
			editor.putLong("ads_hidden_until", now + remoteConfig.getLong("all_adsHiddenMinutes") * minute)
					.putLong("ads_hidden_times", adsPrefs.getLong("ads_hidden_times", 0) + 1);
			activity.findViewById(containerId).setVisibility(View.GONE);
		}
		// The window start and the count are written in the same apply as the hiding values.
		editor.putLong("ads_first_click_time", firstClick).putInt("ads_click_times", clicks).apply();
	}

	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	public void resume() {
		if (adView != null) {
			adView.resume();
		}
	}

	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
	}
}
