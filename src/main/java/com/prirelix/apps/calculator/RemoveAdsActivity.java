/*
 * A screen for buying the in-app "ad_free_plugin" item. onCreate applies the theme, creates a
 * BillingManager wired to the inner BillingListener, and loads a banner. When billing is ready,
 * the listener queries the item's details asynchronously, keeps them for the buy button, and shows
 * the price and the stored purchase status. When an update reports the item as purchased, it
 * stores the ad-free flag in "ads_preferences" and updates the views on the main thread.
 */
package com.prirelix.apps.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import helper.LocaleWrapper;
import helper.AppLogger;
import helper.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsActivity extends AppCompatActivity implements DialogHelper.DialogCallback {
	private BillingListener billingListener;
	BillingManager billingManager;
	TextView priceView, statusView;
	Button billingButton;
	AdView adView =null;

	private boolean adFreeLicensed = false;
	SharedPreferences prefs;
	/**
	 * Placeholder until the details query returns a price.
	 */
	String price = "loading...";
	/**
	 * Null until onSkuDetailsResponse finds the item; the buy button will not start a purchase
	 * while it is null.
	 */
	SkuDetails skuDetails = null;
	FirebaseRemoteConfig remoteConfig;
	SettingsHelper settings;

	@Override
	public void onDialogResult(String tag, int requestCode, Bundle resultBundle, Dialog dialog, Bundle requestBundle) {
		// Only the thank-you dialog (300) is handled. BUTTON_POSITIVE or BUTTON_NEGATIVE dismisses it.
		if (requestCode == 300) {
			int result = resultBundle.getInt("result_bundle");
			if (result == DialogInterface.BUTTON_NEGATIVE || result == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onDialogCancelled(String dialogName, int requestCode, Dialog dialog, Bundle requestBundle) {
	}

	protected void attachBaseContext(Context newBase) {
		SettingsHelper s = new SettingsHelper(newBase);
		super.attachBaseContext(LocaleWrapper.wrap(newBase,s.getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is set before super.onCreate, with "5" (DarkGrey) as the default; unknown
		// values leave the theme unchanged.
		if (prefs.getString("theme_pref", "5").equals("1")) {
			setTheme(R.style.MyCustomTheme_Default);
		} else if (prefs.getString("theme_pref", "5").equals("2")) {
			setTheme(R.style.MyCustomTheme_LightBlue);
		} else if (prefs.getString("theme_pref", "5").equals("3")) {
			setTheme(R.style.MyCustomTheme_Black);
		} else if (prefs.getString("theme_pref", "5").equals("4")) {
			setTheme(R.style.MyCustomTheme_Blue);
		} else if (prefs.getString("theme_pref", "5").equals("5")) {
			setTheme(R.style.MyCustomTheme_DarkGrey);
		} else if (prefs.getString("theme_pref", "5").equals("6")) {
			setTheme(R.style.MyCustomTheme_Pink);
		}

		super.onCreate(savedInstanceState);
		
		settings = new SettingsHelper(this);
		try{
			// If construction throws, the exception text is shown as a toast and billingManager
			// stays null. The buy button, onBillingReady and onDestroy each check for that.
			billingListener = new BillingListener();
			billingManager = new BillingManager(this, billingListener);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		
		setTitle(getString(R.string.opt_menu_07));
		setContentView(R.layout.activity_remove_ads);
		Toolbar myToolbar = findViewById(R.id.tool_bar_remove_ads);
		setSupportActionBar(myToolbar);

		remoteConfig =  FirebaseRemoteConfig.getInstance();
		adView = new AdView(this);
		// The AdView created here is kept in a field so onDestroy can destroy it.
		settings.loadBanner(remoteConfig, R.id.ad_view_remove_ads_top, adView);
		priceView = findViewById(R.id.remove_ads_price);
		statusView = findViewById(R.id.remove_ads_status);
		billingButton = findViewById(R.id.remove_ads_billing);
		billingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A connection state above -1 counts as usable. Otherwise, or when billingManager
				// is null, only an error toast is shown.
				if (billingManager != null && (billingManager.getConnectionState() > -1)) {
					if (skuDetails != null) {
						billingManager.initiatePurchaseFlow(skuDetails, BillingClient.SkuType.INAPP);
					} else {
						Toast.makeText(RemoveAdsActivity.this, "error:BillingManager", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RemoveAdsActivity.this, "error:BillingManager", Toast.LENGTH_LONG).show();
				}
			}
		});
	

		
		// For action bar
		ActionBar actionBar = getSupportActionBar();
		try{actionBar.setDisplayHomeAsUpEnabled(true);}catch(Exception e){}

	}

	@Override
	public void onDestroy() {
		if(billingManager != null) {
			billingManager.destroy();
		}
		if (settings != null) {
			settings.release();
			settings = null;
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Callbacks handed to BillingManager in onCreate. Both touch the views and preferences of the
	 * enclosing activity.
	 */
	private class BillingListener implements BillingManager.BillingCallback {
		@Override
		public void onBillingReady() {
			final List<String> skuList = new ArrayList<String>();
			skuList.add("ad_free_plugin");
			final SharedPreferences adsPrefs = getSharedPreferences("ads_preferences", MODE_PRIVATE);
			if(billingManager != null) {
				billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList,
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult,
															 List<SkuDetails> skuDetailsList) {
								int responseCode = billingResult.getResponseCode();
								// A failed query is only logged, leaving price, skuDetails and the
								// price view unchanged.
								if (responseCode != BillingClient.BillingResponseCode.OK) {
									AppLogger.log("billing", "Unsuccessful query. Error code: " + responseCode);
								} else if (skuDetailsList != null && skuDetailsList.size() > 0) {
									for (SkuDetails details : skuDetailsList) {
										String iapSkuId = details.getSku();
										String iapPrice = details.getPrice();

										// Only the matching item is kept; if several entries
										// matched, the last one wins.
										if ("ad_free_plugin".equals(iapSkuId)) {
											skuDetails = details;
											price = iapPrice;
											AppLogger.log("billing", "onSkuDetailsResponse() price: " + price);
											// An owner of the license sees "-" instead of the
											// price.
											if (adsPrefs.getBoolean("has_ad_free_license", false)) {
												priceView.setText("-");
											} else {
												priceView.setText(price);
											}
										}
									}
								}
							}
						});
			}else{
				Toast.makeText(RemoveAdsActivity.this, "BillingManager : null", Toast.LENGTH_LONG).show();
			}
			// The status comes from the stored flag at once, without waiting for the asynchronous
			// details query.
			if (adsPrefs.getBoolean("has_ad_free_license", false)) {
				statusView.setText(getString(R.string.purchased));
			} else {
				statusView.setText(getString(R.string.not_purchased));
			}
		}

		@Override
		public void onPurchasesUpdated(List purchases, final int responseCode) {

			if (purchases != null && purchases.size() > 0) {
				for (Object purchase : purchases) {
					// Purchases in any state other than PURCHASED, such as pending, are skipped.
					if (((Purchase) purchase).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
						continue;
					}
					ArrayList<String> skuList = ((Purchase) purchase).getSkus();
					for (String sku : skuList) {
						if ("ad_free_plugin".equals(sku)) {
							SharedPreferences adsPrefs = getSharedPreferences("ads_preferences", MODE_PRIVATE);
							// The flag persists in "ads_preferences", the same file onBillingReady
							// reads on later visits.
							adsPrefs.edit().putBoolean("has_ad_free_license", true).apply();
							adFreeLicensed = true;
							AppLogger.log("billing", "You are Premium! Congratulations!!!");
							// View changes and the dialog are posted to the main looper so they
							// run on the UI thread, whatever thread delivered the callback.
							Handler mainHandler = new Handler(Looper.getMainLooper());
							Runnable myRunnable = new Runnable() {
								@Override
								public void run() {
									try {
										priceView.setText("-");
										statusView.setText(getString(R.string.purchased));

										if(responseCode == 1){
											// Request code 300 routes the close button's result
											// back to onDialogResult, which dismisses the dialog.
											new DialogHelper.DialogBuilder(RemoveAdsActivity.this)
													.setTitle(getString(R.string.remove_ads_billing_title))
													.setMessage(getString(R.string.remove_ads_thank_you))
													.setRequestCode(300)
													.setPositiveText(getString(R.string.common_close))
													.setCancelable(true)
													.setSingleButton(true)
													.show();
										}
									}catch (Exception e){
									}
								}
							};
							mainHandler.post(myRunnable);
						}
					}
				}
			}
		}
	}
}
