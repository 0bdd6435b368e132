/*
 * Reads the language setting and places a banner in a container, taking the ad unit id from remote
 * config or from the string resource.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prirelix.apps.calculator.R;

public class SettingsHelper {

	private Context context;

	public SettingsHelper(Context context) {
		this.context = context;
	}

	/**
	 * The language chosen in the settings, "" for the system's.
	 */
	public String getLanguage() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("language_pref", "");
	}

	/**
	 * Shows the given AdView in the container, unless the ad-free licence is stored.
	 */
	public void loadBanner(FirebaseRemoteConfig remoteConfig, int containerId, AdView adView) {
		String adUnitId = remoteConfig.getString("calculator_ads_unitid_main_r49");
		// A remote value of ten characters or fewer is not taken as an id; the built-in
		// banner_ad_unit_id is used instead.
		if (adUnitId.length() <= 10) {
			adUnitId = context.getString(R.string.banner_ad_unit_id);
		}
		// Works only when the context is an Activity and release has not run.
		AdBannerManager.show((Activity) context, containerId, adView, adUnitId);
	}

	public void release() {
		context = null;
	}
}
