/*
 * Drives a calculator screen whose keys edit a plain decimal string (inputBuffer, always with '.'
 * and no grouping) and fold it into a running result with BigDecimal, evaluated strictly left to
 * right without operator precedence. Each key listener hands off to a button…Listener method,
 * which calls compute for arithmetic, normalizeNumber to keep the buffer canonical and
 * formatNumber to show it with the chosen separators. The fields operatorPushed, recentOperator,
 * result, inputBuffer and historyFormula carry the calculation between key presses and are saved
 * across recreation, and an equals step writes formula and result to HistoryDatabase. Preferences
 * pick theme, separators, precision and rounding; Remote Config values drive the rating prompt,
 * update notices and banner placement. Dialogs are built with DialogHelper and answered in
 * onDialogResult by request code.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import helper.AdBannerManager;
import util.DecimalLogarithm;
import util.DecimalFunctions;
import helper.LocaleWrapper;
import helper.HistoryDatabase;
import helper.AppLogger;
import helper.SettingsHelper;

import rate.AppRater;
import rate.RateButtonListener;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * Implements DialogHelper.DialogCallback so every dialog built here reports its button through
 * onDialogResult, matched by the request code passed to setRequestCode (101 to 107).
 */
public class MainActivity extends AppCompatActivity implements DialogHelper.DialogCallback {

	SettingsHelper settingsHelper;
	TextView operatorView;
	TextView memoryView;
	FontFitTextView resultView;
	Menu optionsMenu;
	ImageButton clearButton; // C button
	Button clearAllButton; // re-set button
	Button dotButton; // . button

	SharedPreferences defaultPrefs;
	SharedPreferences appPrefs;
	SharedPreferences adsPrefs;
	BillingManager billingHelper;
	FirebaseRemoteConfig remoteConfig;

	// flags
	boolean operatorPushed;
	/**
	 * largeTextSize is replaced in onCreate by the result view's size in pixels, which is why
	 * every later setTextSize call uses COMPLEX_UNIT_PX.
	 */
	float largeTextSize = 24, smallTextSize = 20;
	/**
	 * The operator still waiting for its second operand; button_equal means none is pending, so
	 * the next operator takes the buffer as a fresh left operand.
	 */
	int recentOperator = R.id.button_equal;

	/**
	 * Running left operand as a plain decimal string; compute combines it with the buffer when the
	 * next operator or percent arrives.
	 */
	String result = "0";
	/**
	 * Holds the number being typed or the last result, unformatted; resultView shows formatNumber
	 * of it, except while zeros or a point are appended raw.
	 */
	StringBuilder inputBuffer;

	/**
	 * Expression text for the history entry, built from formatted operands and operator symbols;
	 * saveHistory appends "=" and empties it.
	 */
	String historyFormula = "";
	/**
	 * Filled by CA and CA long-press with the cleared buffer; the undo menu item restores it and
	 * then empties it.
	 */
	String toUndo = ""; // 元に戻す候補（元の形で保存）
	String toUndoInput = "";
	/**
	 * Memory value saved by the CA long-press so undo can bring it back.
	 */
	String memoryBackup = "";
	/**
	 * "0" stands for empty memory, in which case the memory label is hidden.
	 */
	String memory = "0";

	/**
	 * Display-only separators: formatNumber and pasteFromClipboard translate between them and the
	 * '.'-only form kept in inputBuffer.
	 */
	char groupSeparator = ',';
	char decimalSeparator = '.';
	/**
	 * When true, formatNumber groups the first three integer digits and then every two, as traced
	 * there.
	 */
	boolean alternateGrouping = false;

	AdBannerManager adBanner = null;

	boolean useVibrator = false;

	private PurchaseListener purchaseListener;

	@Override
	protected void attachBaseContext(Context newBase) {
		// A fresh SettingsHelper is built on the raw base context because the activity's own field
		// is not created until onCreate.
		SettingsHelper settingsHelper = new SettingsHelper(newBase);
		// Wrapping the base context makes resources resolve in the stored language before any
		// layout or string is loaded.
		super.attachBaseContext(LocaleWrapper.wrap(
				newBase, settingsHelper.getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Three stores are used: default prefs hold user settings, "preferences" holds launch and
		// update counters, "ads_preferences" holds the ad-free licence state.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		appPrefs = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
		adsPrefs = getSharedPreferences("ads_preferences", Activity.MODE_PRIVATE);

		// set application theme
		if (defaultPrefs.getString("theme_pref", "5").equals("1")) {
			// The theme is set after super.onCreate but before setContentView so the inflated
			// layout picks it up; a missing pref selects "5", and any value outside "1" to "6"
			// keeps the theme declared for the activity.
			setTheme(R.style.MyCustomTheme_Default);
		} else if (defaultPrefs.getString("theme_pref", "5").equals("2")) {
			setTheme(R.style.MyCustomTheme_LightBlue);
		} else if (defaultPrefs.getString("theme_pref", "5").equals("3")) {
			setTheme(R.style.MyCustomTheme_Black);
		} else if (defaultPrefs.getString("theme_pref", "5").equals("4")) {
			setTheme(R.style.MyCustomTheme_Blue);
		} else if (defaultPrefs.getString("theme_pref", "5").equals("5")) {
			setTheme(R.style.MyCustomTheme_DarkGrey);
		} else if (defaultPrefs.getString("theme_pref", "5").equals("6")) {
			setTheme(R.style.MyCustomTheme_Pink);
		}

		settingsHelper = new SettingsHelper(this);
		setContentView(R.layout.activity_main);
		// set activity title
		setTitle(getString(R.string.app_name));

		// find toolbar
		setSupportActionBar(findViewById(R.id.tool_bar));

		// hide Google Ad
		findViewById(R.id.ad_view_bottom).setVisibility(View.GONE);
		// Both ad slots start hidden; loadBannerAd later chooses which view id the banner uses.
		findViewById(R.id.ad_view_top).setVisibility(View.GONE);

		// find display views
		operatorView = findViewById(R.id.textview);
		memoryView = findViewById(R.id.inputAndOffview);
		resultView = findViewById(R.id.textview2);

		// pasteFromClipboard (LongClick)
		resultView.setOnLongClickListener(this.resultLongClickListener);
		// copyToClipboard (Click)
		resultView.setOnClickListener(resultClickListener);

		// Must exist before any listener can fire and before onRestoreInstanceState writes into
		// it.
		inputBuffer = new StringBuilder();

		// set other listener
		findViewById(R.id.button_1).setOnClickListener(numberListener);
		findViewById(R.id.button_2).setOnClickListener(numberListener);
		findViewById(R.id.button_3).setOnClickListener(numberListener);
		findViewById(R.id.button_4).setOnClickListener(numberListener);
		findViewById(R.id.button_5).setOnClickListener(numberListener);
		findViewById(R.id.button_6).setOnClickListener(numberListener);
		findViewById(R.id.button_7).setOnClickListener(numberListener);
		findViewById(R.id.button_8).setOnClickListener(numberListener);
		findViewById(R.id.button_9).setOnClickListener(numberListener);
		findViewById(R.id.button_0).setOnClickListener(numberListener);
		findViewById(R.id.button_00).setOnClickListener(numberListener);
		dotButton = findViewById(R.id.button_dot);
		dotButton.setOnClickListener(dotListener);

		findViewById(R.id.button_add).setOnClickListener(operatorListener);
		findViewById(R.id.button_subtract).setOnClickListener(operatorListener);
		findViewById(R.id.button_multiply).setOnClickListener(operatorListener);
		findViewById(R.id.button_divide).setOnClickListener(operatorListener);
		findViewById(R.id.button_equal).setOnClickListener(operatorListener);
		{
			Button button = findViewById(R.id.button_power);
			button.setOnClickListener(operatorListener);
			// setAllCaps(false) keeps the mixed-case labels of the power and function keys as
			// written.
			button.setAllCaps(false);

			button = findViewById(R.id.button_factorial);
			button.setOnClickListener(functionListener);
			button.setAllCaps(false);

			button = findViewById(R.id.button_log10);
			button.setOnClickListener(functionListener);
			button.setAllCaps(false);

			button = findViewById(R.id.button_square_root);
			button.setOnClickListener(functionListener);
			button.setAllCaps(false);
		}

		// Set one-touch function listener
		findViewById(R.id.button_minus).setOnClickListener(
				plusMinusListener); // button "+/-"
		findViewById(R.id.button_percent).setOnClickListener(
				percentListener); // button"%"
		findViewById(R.id.button_cm).setOnClickListener(memoryListener);
		findViewById(R.id.button_rm).setOnClickListener(memoryListener);
		findViewById(R.id.button_m_minus).setOnClickListener(memoryListener);
		findViewById(R.id.button_m_plus).setOnClickListener(memoryListener);

		// set clear button
		clearButton = findViewById(R.id.button_C);
		clearButton.setOnClickListener(backSpaceListener);
		clearAllButton = findViewById(R.id.button_CA);
		clearAllButton.setOnClickListener(clearListener);
		// The CA button takes both a click (clear the calculation) and a long press (also clear
		// memory).
		clearAllButton.setOnLongClickListener(clearAllLongClickListener);

		// set up billing
		try {
			purchaseListener = new PurchaseListener();
			// Billing setup failures are swallowed, leaving billingHelper null, which onDestroy
			// checks for.
			billingHelper = new BillingManager(this, purchaseListener);
		} catch (Exception e) {
			// ignore
		}

		// bind Firebase Remote Config
		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		// fetchAndActivate runs asynchronously, so the Remote Config reads later in this method
		// see the values activated on an earlier run or the XML defaults.
		fetchRemoteConfig();

		loadBannerAd();

		// change the symbols in some languages
		if (defaultPrefs.getString("symbols_pref", getString(R.string.symbols_pref)).equals("c")) {

			// Each symbols_pref letter picks a group separator, a decimal separator and the dot
			// key's label; an unknown value keeps the field defaults of ',' and '.'.
			groupSeparator = ',';
			decimalSeparator = '.';
			dotButton.setText(String.valueOf('.'));

		} else if (defaultPrefs.getString("symbols_pref", getString(R.string.symbols_pref)).equals("p")) {

			groupSeparator = '.';
			decimalSeparator = ',';
			dotButton.setText(String.valueOf(','));

		} else if (defaultPrefs.getString("symbols_pref", getString(R.string.symbols_pref)).equals("s")) {

			groupSeparator = ' ';
			decimalSeparator = ',';
			dotButton.setText(String.valueOf(','));

		} else if (defaultPrefs.getString("symbols_pref", getString(R.string.symbols_pref)).equals("q")) {

			groupSeparator = '\'';
			decimalSeparator = '.';
			dotButton.setText(String.valueOf('.'));

		} else if (defaultPrefs.getString("symbols_pref", getString(R.string.symbols_pref)).equals("i")) {

			groupSeparator = ',';
			decimalSeparator = '.';
			dotButton.setText(String.valueOf('.'));
			// Only this setting switches on the three-then-two digit grouping in formatNumber.
			alternateGrouping = true;

		}

		// set vibrator
		useVibrator = defaultPrefs.getBoolean("checkbox_key_vibrate_sw", false);

		// remember the default text size of the result view
		largeTextSize = resultView.getTextSize();

		// hide buttons
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Both key rows can be hidden only in portrait; in landscape they always stay visible.
			if (!defaultPrefs.getBoolean("display_function_key_check", true)) {
				findViewById(R.id.function_key).setVisibility(View.GONE);
			}
			if (!defaultPrefs.getBoolean("display_memory_key_check", true)) {
				findViewById(R.id.memory_key).setVisibility(View.GONE);
			}
		}

		// don't show these dialogs for a while after screen rotation
		if ((System.currentTimeMillis() - appPrefs.getLong("last_time_app_pause", 0L)) >= 5000 || savedInstanceState == null) {
			// Show App Rater
			AppRater appRater = AppRater.with(this);
			// Rating thresholds come from Remote Config as longs and are cast to int for AppRater.
			appRater.setInstallDays((int) remoteConfig.getLong("all_appRateInstallDays"))
					.setLaunchTimes((int) remoteConfig.getLong("all_appRateLaunchTimes"))
					.setRemindInterval((int) remoteConfig.getLong("all_appRateRemindInterval"))
					.setShowLaterButton(true)
					.setDebug(false)
					.setOnClickButtonListener(new RateButtonListener() {
						@Override
						public void onClickButton(int rating) {
						}
					})
					.monitor();
			AppRater.showRateDialogIfMeetsConditions(this);

			// show notification for new version (checked periodically)
			checkForUpdate();

			// display the dialogs which should be displayed when the app is launched
			showLaunchDialogs();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so key handlers can enable or disable the undo item through findItem.
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_history: {
				Intent intent = new Intent(this, HistoryActivity.class);
				startActivity(intent);
				return true;
			}
			case R.id.action_settings: {
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				return true;
			}
			case R.id.action_copy: {
				copyToClipboard();
				return true;
			}
			case R.id.action_paste: {
				try {
					pasteFromClipboard();
				} catch (Exception e) {
					// pasteFromClipboard catches its own failures, so this toast only covers
					// exceptions thrown outside that try.
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.action_billing: {
				Intent intent = new Intent(this, RemoveAdsActivity.class);
				startActivity(intent);
				return true;
			}
			case R.id.action_undo: {
				operatorPushed = false;

				// Undo runs only when CA or CA long-press left something behind; each backup is
				// applied only if it still parses as a number.
				if (!(toUndo.isEmpty() && memoryBackup.isEmpty())) {
					operatorView.setText("");

					if (isNumber(toUndo)) {
						// Only the buffer returns; recentOperator and result stay as CA reset
						// them, so the restored value becomes a fresh left operand.
						inputBuffer.replace(0, inputBuffer.length(), toUndo);
						// set undo string
						resultView.setText(formatNumber(inputBuffer.toString()));
					}

					if (isNumber(memoryBackup)) {
						memory = memoryBackup;

						// display memory
						memoryView.setText("M : " + formatNumber(memory));
					}
				}
				// clear backup memory
				memoryBackup = "";
				// clear backup to undo (forbid double undoing)
				toUndo = "";
				// Both backups are emptied and the item disabled, so a second undo has nothing to
				// restore until the next clear.
				clearAllButton.setEnabled(true);

				item.setEnabled(false);
				return true;
			}
			case R.id.history_menu_delete_all: {
				// Request code 102 makes onDialogResult wipe the history database when the
				// positive button is pressed.
				DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
						.setTitle(getString(R.string.history_dialog_delete_title))  // タイトルを設定
						.setMessage(getString(R.string.history_dialog_delete_summary))
						.setRequestCode(102)
						.setPositiveText(getString(R.string.exit_dialog_ok))  // OKボタン
						.setNegativeText(getString(R.string.exit_dialog_cancel))  // キャンセルボタン
						.setCancelable(true)
						.setCanceledOnTouchOutside(false);  // 外側タップを無効にする場合は false
				builder.show();
				return true;
			}
			case R.id.action_help: {
				// Use DialogHelper builder to show the info dialog

				DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
						.setTitle(getString(R.string.app_name))  // タイトルを設定
						.setRequestCode(101)
						.setNegativeText(getString(R.string.main_close))  // 閉じるボタンを設定
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.setCustomLayout(R.layout.info_dialog); // カスタムレイアウトを設定
				builder.show();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Everything needed to resume a calculation is stored; largeTextSize and the separators
		// are not, since onCreate recomputes them from the view and preferences.
		super.onSaveInstanceState(savedInstanceState);
		// save data
		savedInstanceState.putInt("recentOperator", recentOperator);
		savedInstanceState.putBoolean("isOperatorKeyPushed", operatorPushed);
		savedInstanceState.putString("result", result);
		savedInstanceState.putString("viewBeforeOpt", inputBuffer.toString());
		savedInstanceState.putString("toUndo", toUndo);
		savedInstanceState.putString("toUndoInput", toUndoInput);
		savedInstanceState.putString("memory", memory);
		savedInstanceState.putString("historyCalcFormula", historyFormula);
		savedInstanceState.putString("textView", operatorView.getText().toString());
		savedInstanceState.putBoolean("useVibrator", useVibrator);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restore data
		recentOperator = savedInstanceState.getInt("recentOperator");
		// Missing strings fall back to "" so later string checks do not meet null.
		operatorPushed = savedInstanceState.getBoolean("isOperatorKeyPushed");
		result = savedInstanceState.getString("result");
		if (result == null) {
			result = "";
		}
		// restore number on outView
		inputBuffer.replace(0, inputBuffer.length(), savedInstanceState.getString("viewBeforeOpt"));
		// The buffer is restored from the same key before the display is refilled from it.
		toUndo = savedInstanceState.getString("toUndo");
		if (toUndo == null) {
			toUndo = "";
		}
		toUndoInput = savedInstanceState.getString("toUndoInput");
		if (toUndoInput == null) {
			toUndoInput = "";
		}

		memory = savedInstanceState.getString("memory");
		if (memory == null) {
			memory = "";
		}

		historyFormula = savedInstanceState.getString("historyCalcFormula");
		if (historyFormula == null) {
			historyFormula = "";
		}

		// show number on outView
		resultView.setText(formatNumber(savedInstanceState.getString("viewBeforeOpt")));
		// The operator label is restored as shown, so the pending operator stays visible after
		// rotation.
		operatorView.setText(savedInstanceState.getString("textView"));

		// show memory
		if (memory.equals("0")) {
		} else {
			// The memory label is shown only for a non-zero memory, matching how memory keys hide
			// it when cleared.
			memoryView.setText("M : " + formatNumber(savedInstanceState.getString("memory")));
		}

		useVibrator = savedInstanceState.getBoolean("useVibrator");
	}

	OnLongClickListener resultLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long-pressing the result pastes and reports the event as consumed, so no click
			// (copy) follows.
			pasteFromClipboard();
			return true;
		}
	};

	OnClickListener resultClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			copyToClipboard();
		}
	};

	// button back space
	OnClickListener backSpaceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {buttonBackSpaceListener(v);}
	};

	// button CA
	OnClickListener clearListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonCaListener(v);
		}
	};

	// CA button - long click listener
	OnLongClickListener clearAllLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// clearAllLongClick returns false, leaving the long press unconsumed so the framework
			// can still deliver the click; buttonCaListener then finds everything cleared and
			// changes nothing.
			return clearAllLongClick(v);
		}
	};

	// number key
	OnClickListener numberListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonNumberListener(v);
		}
	};
	// +- key

	OnClickListener plusMinusListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonPlusMinusListener(v);
		}
	};
	// %key
	OnClickListener percentListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonPercentListener(v);
		}
	};
	// memory button
	OnClickListener memoryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonMemoryListener(v);
		}
	};

	// . key
	OnClickListener dotListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonDotListener(v);
		}
	};

	// numeric computation key
	OnClickListener operatorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonOperatorListener(v);
		}
	};

	OnClickListener functionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buttonOneTouchFunctionListener(v);
		}
	};

	public void fetchRemoteConfig() {

		AppLogger.debug("test", "FetchRemoteConfig");
		// The completion handler only logs; activated values take effect on the next reads of
		// remoteConfig, not on reads already done in onCreate.
		remoteConfig.fetchAndActivate()
				.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(@NonNull Task<Boolean> task) {
						if (task.isSuccessful()) {
							AppLogger.debug("test", "Suc FetchRemoteConfig");
						} else {
							AppLogger.debug("test", " 失敗FetchRemoteConfig");
						}
					}
				});

	}

	@Override
	public void onPause() {
		adBanner.pause();
		// This timestamp feeds the 5000 ms check in onCreate that tells a quick recreation from a
		// new launch.
		appPrefs.edit().putLong("last_time_app_pause", System.currentTimeMillis()).apply();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adBanner.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// adBanner is created in onCreate through loadBannerAd, so it is set whenever the activity
		// reaches these callbacks.
		adBanner.destroy();
		if (billingHelper != null) {
			billingHelper.destroy();
		}
		if (settingsHelper != null) {
			settingsHelper.release();
			settingsHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through confirmExit; every other key is also reported as handled and super is
		// never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return confirmExit();
		}
		return true;
	}

	@Override
	public void onDialogResult(String tag, int requestCode, Bundle resultBundle, Dialog sourceDialog, Bundle requestBundle) {
		// The pressed button comes back under "result_bundle" as a DialogInterface button
		// constant, or -100 for the custom info layout.
		int result = resultBundle.getInt("result_bundle");
		switch (requestCode) {
			case 105: {  // launch hint
				if (result == DialogInterface.BUTTON_NEGATIVE) {
					// Choosing "never" stores -1, which showLaunchDialogs treats as a stop for
					// both showing and counting.
					appPrefs.edit().putInt("countForOpen", -1).apply();
				}
				break;
			}
			case 104: {  // update notification
				switch (result) {
					case DialogInterface.BUTTON_POSITIVE: {  // update now
						Uri uri = Uri.parse("market://details?id=com.prirelix.apps.calculator");
						// If no app handles the market link, the same store page opens as a web
						// address instead.
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.prirelix.apps.calculator")));
						}
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE: {  // don't show any more
						// -1 stops checkForUpdate from counting or showing until a Remote Config
						// version no newer than this build resets the counter to 0.
						appPrefs.edit().putInt("countTargetUpdate", -1).apply();
						break;
					}
				}
				break;
			}
			case 103: {  // exit app
				if (result != DialogInterface.BUTTON_POSITIVE) {
					break;
				}
				finish();
				break;
			}
			case 102: {
				if (result != DialogInterface.BUTTON_POSITIVE) {
					break;
				}
				HistoryDatabase db = new HistoryDatabase(this);
				db.open();
				// The database is opened, cleared and closed in one step, as in confirmExit.
				db.deleteAll();
				db.close();
				break;
			}
			case 101: {
				// result code -100 is sent for the custom info layout
				if (result != -100) {
					break;
				}
				TextView versionText = sourceDialog.findViewById(R.id.info_version);
				versionText.setText("Version : 1.9.23 (r72)");
				break;
			}
			case 107: { // paste check dialog
				if (result != DialogInterface.BUTTON_POSITIVE) {
					break;
				}
				// The raw pasted text kept in the request bundle is normalized only now, after
				// confirmation, replacing the current number.
				inputBuffer.replace(0, inputBuffer.length(), normalizeNumber(requestBundle.getString("pasteText")));
				resultView.setText(formatNumber(inputBuffer.toString()));

				// A paste replaces the value, so the undo backup from an earlier clear no longer
				// applies.
				optionsMenu.findItem(R.id.action_undo).setEnabled(false);
			}
		}
	}

	@Override
	public void onDialogCancelled(String tag, int requestCode, Dialog dialog, Bundle requestBundle) {
	}

	public void showLaunchDialogs() {

		// countForOpen starts at 1 and rises once per launch; the hint appears on launches 1, 6,
		// 11 and so on, since count % 5 == 1.
		int count = appPrefs.getInt("countForOpen", 1);
		if (count != -1 && (count % 5 == 1)) {
			DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
					.setTitle("Hint")  // タイトルを設定
					.setMessage(getString(R.string.hint))
					.setRequestCode(105)
					.setPositiveText(getString(R.string.main_close))  // "Just Close" ボタン
					.setNegativeText(getString(R.string.count_target_update_noti_never))  // "Close and never show again" ボタン
					.setCancelable(false)
					.setCanceledOnTouchOutside(true);  // 外側タップを無効にする場合は false
			builder.show();
		}
		if (count != -1) {
			appPrefs.edit().putInt("countForOpen", count + 1).apply();
		}


		if (count == 1) {
			// A first launch sets the after-update flag to 9 so that note is not shown to a new
			// install; apply updates the in-memory value at once, so the read below already sees
			// 9.
			appPrefs.edit().putInt("countForOpenAfterUpdate", 9).apply();
		}


			// show after update
			if (appPrefs.getInt("countForOpenAfterUpdate", 8) <= 8) {
				// The after-update note is shown only when ads_hidden_times is positive; in both
				// branches the flag goes to 9, so it appears at most once.
				if (adsPrefs.getLong("ads_hidden_times", 0) <= 0) {
					// reset the flag to show the note about update
					appPrefs.edit().putInt("countForOpenAfterUpdate", 9).apply();
				} else {
					DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
							.setTitle(getString(R.string.common_update))  // タイトルを設定
							.setMessage(getString(R.string.hintAfterUpdate))  // メッセージを設定
							.setRequestCode(106)
							.setNegativeText(getString(R.string.main_close))  // 閉じるボタンを設定
							.setCancelable(false)
							.setCanceledOnTouchOutside(true);

					builder.show();

					// reset the flag to show the note about update
					appPrefs.edit().putInt("countForOpenAfterUpdate", 9).apply();
				}
			}
		}

	public void checkForUpdate() {
		// 72 is the version code of this build
		if (remoteConfig.getLong("calculator_latest_version") <= 72L) {
			// When Remote Config reports no newer build the counter resets to 0, which also lifts
			// an earlier "never" choice for the next newer release.
			appPrefs.edit().putInt("countTargetUpdate", 0).apply();
		}
		int count = appPrefs.getInt("countTargetUpdate", 0);
		if (defaultPrefs.getBoolean("update_check_pref", true) && count != -1
				&& remoteConfig.getLong("calculator_latest_version") > 72L) {
			appPrefs.edit().putInt("countTargetUpdate", count + 1).apply();
			int newCount = appPrefs.getInt("countTargetUpdate", 0);
			// The target list is comma-separated; an empty config string gives one empty entry and
			// so the plain message.
			String[] targetVersions = remoteConfig.getString("calculator_update_target_version").split(",", 0);
			String message = "";
			for (int i = 0; i < targetVersions.length; i++) {
				// this build is listed as one with a known bug
				if (targetVersions[i].equals(String.valueOf(72))) {
					message = getString(R.string.count_target_update_message) + "\n\n"
							+ getString(R.string.count_target_has_bug_update_message);
					break;
				}
				// The plain message is assigned for each non-matching entry, and a match
				// overwrites it with the longer text and stops the loop.
				message = getString(R.string.count_target_update_message);
			}
			// show on the first time and then every 10th time
			if (newCount != 1 && newCount % 10 != 1) {
				return;
			}
			DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
					.setTitle("Hint")
					.setMessage(message)
					.setRequestCode(104)
					.setPositiveText(getString(R.string.count_target_update_update_now))
					.setNeutralText(getString(R.string.count_target_update_noti_later))
					.setNegativeText(getString(R.string.count_target_update_noti_never))
					.setCancelable(false)
					.setCanceledOnTouchOutside(true);
			builder.show();
		}
	}


	/**
	 * Valid means anything the BigDecimal constructor accepts, so "" is rejected while forms like
	 * "1E3" or "+5" pass.
	 */
	public boolean isNumber(String str) {
		try {
			new BigDecimal(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public boolean clearAllLongClick(View view) {
		vibrate();
		// clear memory
		memoryBackup = memory;
		memory = "0";
		memoryView.setText("");

		operatorPushed = false;

		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		// clear and initialize data
		toUndo = inputBuffer.toString();
		inputBuffer.delete(0, inputBuffer.length());
		historyFormula = "";
		recentOperator = R.id.button_equal;
		result = "0";

		operatorView.setText(""); // display
		resultView.setText("");// display

		// enable UNDO button
		optionsMenu.findItem(R.id.action_undo).setEnabled(true);
		clearButton.setEnabled(true);

		// Returning false leaves the long press unconsumed, as described at
		// clearAllLongClickListener.
		return false;
	}

	public boolean confirmExit() {

		// clear history on exit?
		if (defaultPrefs.getBoolean("checkbox_key_history_on_exit", false)) {
			HistoryDatabase db = new HistoryDatabase(this);
			db.open();
			db.deleteAll();
			db.close();
		}
		// History is cleared before the exit choice, so with a confirmation dialog it is gone even
		// if the user then cancels.
		if (defaultPrefs.getBoolean("exit_dialog_pref", false)) {
			// Show exit confirmation dialog using DialogHelper
			DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
					.setTitle(getString(R.string.exit_dialog_title))  // タイトルを設定
					.setMessage(getString(R.string.exit_dialog_message))  // メッセージを設定
					.setRequestCode(103)
					.setPositiveText(getString(R.string.exit_dialog_ok))  // OKボタン
					.setNegativeText(getString(R.string.exit_dialog_cancel))  // キャンセルボタン
					.setCancelable(true)
					.setCanceledOnTouchOutside(false);  // 外側タップを無効にする場合は false
			builder.show();
		} else {
			// Skip confirmation dialog and exit directly
			finish();
		}
		return true;
	}

	public String formatNumber(String unformatted) {
		// Returns "" for empty or non-numeric input, so callers can pass the buffer at any stage.
		if (unformatted.length() > 0 && isNumber(unformatted)) {
			BigDecimal bigDecimal = new BigDecimal(unformatted);
			// Splitting on '.' relies on inputBuffer never holding the display separators; a
			// trailing point as in "5." gives a single part and vanishes, which is why the dot and
			// zero keys append to the display directly.
			String[] split = unformatted.split("[.]");

			StringBuilder formattedString = new StringBuilder(unformatted.length());

			if (split.length > 0 && !split[0].isEmpty()) {
				char[] intArray = split[0].toCharArray();
				// Digits are walked from the rightmost integer digit leftward into a reversed
				// builder; i skips a leading '-', j counts digits placed and k marks that the
				// first group of three is done.
				int i = 0, m = intArray.length - 1, j = 1, k = 0;

				boolean negative = (-1 == bigDecimal.signum());

				if (negative) {
					i = 1;
				}

				// Standard example "1234567": after 7,6,5 a separator, after 4,3,2 another, then
				// 1, giving "765,432,1", reversed to "1,234,567". With alternateGrouping the same
				// input gives "765,43,21," and after trimming and reversal "12,34,567".
				for (int l = m; l >= i; l--) {
					formattedString.append(intArray[l]);

					if (alternateGrouping) {
						// first group of three digits, then groups of two
						if (k == 0) {
							if (j % 3 == 0) {
								k++;
								formattedString.append(groupSeparator);
							}
						} else if (j % 2 - 1 == 0) {
							formattedString.append(groupSeparator);
						}
						j++;
					} else if (j++ % 3 == 0) {
						formattedString.append(groupSeparator);
					}
				}

				// A separator added after the leftmost digit, as with "123456" built as
				// "654,321,", is dropped before the sign and the reversal.
				if (formattedString.length() > 0
						&& groupSeparator == formattedString.charAt(formattedString.length() - 1)) {
					formattedString.setLength(formattedString.length() - 1);
				}

				// The sign goes last so the reversal puts it in front.
				if (negative) {
					formattedString.append("-");
				}

				formattedString = formattedString.reverse();
			}
			// Fraction digits are copied unchanged after the display decimal separator, with no
			// grouping: "1234.5678" with ',' grouping becomes "1,234.5678".
			if (1 < split.length && !split[1].isEmpty()) {
				formattedString.append(decimalSeparator);

				char[] intArray = split[1].toCharArray();
				for (int k = 0; k < intArray.length; k++) {
					formattedString.append(intArray[k]);
				}

				if (formattedString.length() > 0
						&& groupSeparator == formattedString.charAt(formattedString.length() - 1)) {
					formattedString.setLength(formattedString.length() - 1);
				}
			}

			return formattedString.toString();
		}
		return "";
	}

	public String normalizeNumber(String unformatted) {
		if (unformatted.length() > 0 && isNumber(unformatted)) {
			BigDecimal bigDecimal = new BigDecimal(unformatted);
			// Zero in any form, such as "0.000" or "-0", becomes exactly "0".
			if (0 == bigDecimal.signum()) {
				return "0";
			}

			// stripTrailingZeros with toPlainString turns "007" into "7", "1.500" into "1.5" and
			// "100" into "100", never scientific notation.
			return bigDecimal.stripTrailingZeros().toPlainString();
		}
		return "";
	}

	String compute(int operationId, String firstOperand, String secondOperand) {
		// pointPosition is the number of fraction digits kept by the scaled operations; the
		// pointTreat pref maps "2" to half-up, "3" to up and anything else, including the default
		// "1", to truncation.
		int pointPosition = Integer.parseInt(defaultPrefs.getString("pointPosition_pref", "15"));
		int roundingMode = Integer.parseInt(defaultPrefs.getString("pointTreat_pref", "1"));
		switch (roundingMode) {
			case 2:
				roundingMode = BigDecimal.ROUND_HALF_UP;
				break;

			case 3:
				roundingMode = BigDecimal.ROUND_UP;
				break;

			default:
				roundingMode = BigDecimal.ROUND_DOWN;
		}
		try {
			switch (operationId) {
				case R.id.button_add:
					// Addition and subtraction are exact and not rescaled; only normalizeNumber
					// trims the result.
					return normalizeNumber(new BigDecimal(firstOperand)
							.add(new BigDecimal(secondOperand))
							.toPlainString());
				case R.id.button_subtract:
					return normalizeNumber(new BigDecimal(firstOperand)
							.subtract(new BigDecimal(secondOperand))
							.toPlainString());
				case R.id.button_power:
					BigDecimal base = new BigDecimal(firstOperand), exponent = new BigDecimal(secondOperand);

					boolean canDoExactCalc = false;
					try {
						// Only the exponent check decides the path below: the result of the base
						// check is not used.
						base.intValueExact();
					} catch (ArithmeticException e1) {
					}
					try {
						exponent.intValueExact();
						canDoExactCalc = true;
					} catch (ArithmeticException e1) {
					}

					// An exponent that fits an exact int uses BigDecimal.pow, a negative one as the
					// reciprocal divided like ÷; otherwise the power is exp(ln(base) × exponent),
					// with ln carried ten extra digits and exp two, so the final setScale decides
					// the rounding.
					base = canDoExactCalc ? (exponent.signum() < 0 ? BigDecimal.ONE.divide(
							base.pow(-exponent.intValue()), pointPosition, roundingMode)
							: base.pow(exponent.intValue()))
							: // otherwise exp(ln(base) * exponent)
							DecimalFunctions.exp(DecimalFunctions
											.ln(base, pointPosition + 10)
											.multiply(exponent),
									pointPosition + 2);
					// Example at scale 15: "2" ^ "-2" divides 1 by 4 to 0.25; "2" ^ "0.5" goes
					// through ln and exp before this setScale truncates or rounds to 15 places.
					return normalizeNumber(base.setScale(pointPosition,
							roundingMode).toPlainString());

				case R.id.button_multiply:
					// The product is set to pointPosition places, so with 15 places and truncation
					// 0.1234567890123456 × 1 yields 0.123456789012345.
					return normalizeNumber(new BigDecimal(firstOperand)
							.multiply(new BigDecimal(secondOperand)).setScale(pointPosition,
									roundingMode).toPlainString());
				case R.id.button_divide:
					// 1 ÷ 3 at 15 places with truncation gives "0.333333333333333"; a zero divisor
					// throws here and ends in the catch below.
					return normalizeNumber(new BigDecimal(firstOperand).divide(
							new BigDecimal(secondOperand), pointPosition, roundingMode)
							.toPlainString());
				default:
					// Any other id, including button_equal, passes the left operand through
					// unchanged.
					return firstOperand;
			}
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "ERROR:Calc", Toast.LENGTH_LONG).show();
			// Any failure, such as a non-numeric operand or ln of a non-positive base, shows a
			// toast and yields "", which callers then store as the value.
			return "";
		}
	}

	public void saveHistory(int button_id) {
		// History is written only when enabled, on equals, and when the buffer holds a number;
		// otherwise historyFormula keeps growing for the next step.
		if (defaultPrefs.getBoolean("checkbox_key_history_sw", true)
				&& button_id == R.id.button_equal && isNumber(inputBuffer.toString()) && inputBuffer.length() > 0) {
			historyFormula = historyFormula + "=";
			HistoryDatabase db = new HistoryDatabase(this);
			db.open();
			db.insert(formatNumber(inputBuffer.toString()), historyFormula);
			db.close();
			// Emptying the formula here means the next calculation starts its own history text.
			historyFormula = "";
		}
	}

	public void buttonDotListener(View view) {
		vibrate();

		String tmp = inputBuffer.toString();

		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		// The 99999-character cap on input is ignored right after an operator because the buffer
		// is then replaced, not extended.
		if (inputBuffer.length() < 99999 || operatorPushed) {
			if (tmp.indexOf(".") == -1 || operatorPushed) { // Don't allow extra "."
				if (inputBuffer.length() == 0 || operatorPushed) {
					// After an operator or on an empty buffer a point starts "0."; otherwise one
					// is appended only if none exists yet.
					inputBuffer.replace(0, inputBuffer.length(), "0.");
					resultView.setText("0" + decimalSeparator);
				} else {
					inputBuffer.append(".");
					// The display is extended directly because formatNumber would drop a trailing
					// point.
					resultView.append(String.valueOf(decimalSeparator)); // append without reformatting
				}
			}
		}

		operatorPushed = false;

		optionsMenu.findItem(R.id.action_undo).setEnabled(false);
		clearButton.setEnabled(true);
		clearAllButton.setEnabled(true);
	}

	public void buttonMemoryListener(View view) {
		vibrate();
		Button button = (Button) view;
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		// Setting operatorPushed makes the next digit or point start a new number rather than
		// extend the one just used for memory.
		operatorPushed = true;

		switch (button.getId()) {
			case R.id.button_m_plus:
				if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
					// M+ example: memory "10" and buffer "2.5" give compute(add) = "12.5", shown
					// as "M : 12.5".
					memory = compute(
							R.id.button_add,
							memory, inputBuffer.toString());
					memoryView.setText("M : " + formatNumber(memory));
				} else {
					break;
				}
				break;
			case R.id.button_m_minus:
				if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
					memory = compute(
							R.id.button_subtract,
							memory, inputBuffer.toString());
					memoryView.setText("M : " + formatNumber(memory));
				} else {
					break;
				}
				break;
			case R.id.button_rm:
				if (memory.length() > 0 && isNumber(memory)) {
					// set value to input field
					inputBuffer.replace(0, inputBuffer.length(), memory);
					resultView.setText(formatNumber(inputBuffer.toString()));
				} else {
					break;
				}
				break;
			case R.id.button_cm:
				if (memory.length() > 0 && isNumber(memory)) {
					// set memory value to zero
					memory = "0";
					memoryView.setText("");
				} else {
					break;
				}

		}

	}

	public void buttonPercentListener(View view) {
		vibrate();
		if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
			String tmp = "0";
			// Add and subtract take that percent of the running result: 200 + 10 % gives tmp 200 ×
			// 10 = 2000, then 2000 ÷ 100 = 20 and result 220. Multiply and divide use the input
			// itself: 200 × 10 % gives 0.1 and result 20. With no pending operator, or power, the
			// key does nothing.
			switch (recentOperator) {
				case R.id.button_add:
				case R.id.button_subtract:
					tmp = result;
					tmp = compute(
							R.id.button_multiply,
							tmp, inputBuffer.toString());
					break;
				case R.id.button_multiply:
				case R.id.button_divide:
					tmp = inputBuffer.toString();
					break;
				default:
					return;
			}

			tmp = compute(
					R.id.button_divide,
					tmp, "100");

			// history
			historyFormula = historyFormula + formatNumber(inputBuffer.toString());
			historyFormula = historyFormula + "%";

			// The pending operator is applied to the adjusted operand, and the step ends like
			// equals: history saved, "=" shown and no operator left pending.
			result = compute(
					recentOperator,
					result, tmp);

			// View
			inputBuffer.replace(0, inputBuffer.length(), result);
			resultView.setText(formatNumber(inputBuffer.toString()));

			// history
			saveHistory(R.id.button_equal);
			operatorView.setText("=");
			recentOperator = R.id.button_equal;

		}

	}

	public void buttonPlusMinusListener(View view) {
		vibrate();
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
			String tmp = "-1";
			// Negation goes through compute's multiply, so the value is also set to the configured
			// scale and rounding mode.
			tmp = compute(
					R.id.button_multiply,
					tmp, inputBuffer.toString());

			inputBuffer.replace(0, inputBuffer.length(), tmp);
			resultView.setText(formatNumber(inputBuffer.toString()));
		}

	}

	public void buttonNumberListener(View view) {
		vibrate();
		Button button = (Button) view;
		String tmp = inputBuffer.toString();
		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		if (inputBuffer.length() < 99999 || operatorPushed) {
			// A 0 or 00 typed after a point is appended raw to buffer and display, because
			// normalizeNumber would strip it: "1." then 0 keeps "1.0", and a later 5 makes "1.05".
			if (tmp.contains(".")
					&& inputBuffer.length() > 0
					&& (!operatorPushed) && (button.getId() == R.id.button_0 || button.getId() == R.id.button_00)) { // zeros after a decimal point are appended as they are
				inputBuffer.append(button.getText().toString());
				resultView.append(button.getText().toString());
			} else {
				// Right after an operator or memory key the digit replaces the buffer; otherwise
				// it is appended, and the result is normalized so "0" then "7" becomes "7".
				if (operatorPushed) {
					inputBuffer.replace(0, inputBuffer.length(), button.getText().toString());
				} else {
					inputBuffer.append(button.getText().toString());
				}
				inputBuffer.replace(0, inputBuffer.length(), normalizeNumber(inputBuffer.toString()));
				resultView.setText(formatNumber(inputBuffer.toString()));
			}
		}

		operatorPushed = false;
		// Typing a digit invalidates the undo backup and re-enables both clear keys.
		optionsMenu.findItem(R.id.action_undo).setEnabled(false);
		clearButton.setEnabled(true);
		clearAllButton.setEnabled(true);

	}

	public void buttonOneTouchFunctionListener(View view) {
		vibrate();
		Button button = (Button) view;

		if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
			// Precision and rounding are read the same way as in compute.
			int pointPosition = Integer.parseInt(defaultPrefs.getString("pointPosition_pref", "15"));
			int roundingMode = Integer.parseInt(defaultPrefs.getString("pointTreat_pref", "1"));
			switch (roundingMode) {
				case 2:
					roundingMode = BigDecimal.ROUND_HALF_UP;
					break;

				case 3:
					roundingMode = BigDecimal.ROUND_UP;
					break;

				default:
					roundingMode = BigDecimal.ROUND_DOWN;
			}
			BigDecimal input = new BigDecimal(inputBuffer.toString());
			// An input that a function doesn't take stays as it is.
			result = normalizeNumber(inputBuffer.toString());
			try {
				switch (button.getId()) {
					case R.id.button_factorial:
						if (input.signum() >= 0) {
							// intValue drops any fraction, so 5.7! is computed as 5! = 120 and 0!
							// is 1.
							int count = input.intValue();
							BigDecimal factorial = BigDecimal.ONE;
							for (int i = 1; i <= count; i++) {
								factorial = factorial.multiply(BigDecimal.valueOf(i));
							}
							result = normalizeNumber(factorial.toPlainString());
							historyFormula = historyFormula + formatNumber(inputBuffer.toString());
							historyFormula = historyFormula + "!";
						}
						break;
					case R.id.button_log10:
						if (input.signum() == 1) {
							result = normalizeNumber(String.valueOf(
									DecimalLogarithm.log10(input).setScale(pointPosition, roundingMode)));
							historyFormula = historyFormula + formatNumber(inputBuffer.toString());
							// The log wraps the whole formula so far: with "3+" pending it becomes
							// "log(3+5)".
							historyFormula = "log(" + historyFormula + ")";
						}
						break;
					case R.id.button_square_root:
						if (input.signum() == 1) {
							// The double square root gives about 16 correct digits; each Newton
							// step x − (x² − a) / (2x) roughly doubles that, so a scale of 40
							// takes steps at 16 and 32 before stopping at 64.
							BigDecimal root = new BigDecimal(Math.sqrt(input.doubleValue()),
									MathContext.DECIMAL64);
							// refine with Newton's method when more than 16 digits are wanted
							int precision = 16;
							if (pointPosition > 16) {
								BigDecimal two = new BigDecimal(2);
								for (; precision < pointPosition; precision *= 2) {
									root = root.subtract(root.multiply(root).subtract(input)
											.divide(root.multiply(two), pointPosition, BigDecimal.ROUND_HALF_EVEN));
								}
							}
							result = normalizeNumber(root.setScale(pointPosition, roundingMode).toPlainString());
							historyFormula = historyFormula + formatNumber(inputBuffer.toString());
							historyFormula = "\u221a" + historyFormula;
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Toast.makeText(this, "ERROR:FunctionCalc", Toast.LENGTH_LONG).show();
			}
			// Every function key ends as an equals step: history is saved, "=" shown and
			// recentOperator reset so the next operator starts from this value.
			inputBuffer.replace(0, inputBuffer.length(), result);
			resultView.setText(formatNumber(inputBuffer.toString()));
			saveHistory(R.id.button_equal);
			operatorView.setText("=");
			recentOperator = R.id.button_equal;
		}
	}

	public void buttonBackSpaceListener(View view) {
		vibrate();
		operatorPushed = false;
		String tmp = inputBuffer.toString();

		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);

		if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {
			// One character of the plain buffer is removed; "5" becomes "", and "-5" becomes "-",
			// which later displays as "".
			inputBuffer.replace(0, inputBuffer.length(), tmp.substring(0, tmp.length() - 1));

			// Without a point the display is rebuilt to regroup digits; with one, the display
			// loses its last character instead, since formatNumber would hide a trailing point.
			if (inputBuffer.toString().indexOf(".") == -1) {
				resultView.setText(formatNumber(inputBuffer.toString()));
			} else {
				resultView.setText(resultView.getText().toString().substring(0,
						resultView.getText().toString().length() - 1));
			}
		}

	}

	public void buttonOperatorListener(View view) {
		vibrate();
		Button button = (Button) view;

		resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		// Pressing an operator straight after another one only swaps the operator: the formula's
		// last symbol is replaced and nothing is computed.
		if ((button.getId() == R.id.button_divide
				|| button.getId() == R.id.button_multiply
				|| button.getId() == R.id.button_add
				|| button.getId() == R.id.button_subtract
				|| button.getId() == R.id.button_power)
				&& (recentOperator == R.id.button_divide
					|| recentOperator == R.id.button_multiply
					|| recentOperator == R.id.button_add
					|| recentOperator == R.id.button_subtract
					|| recentOperator == R.id.button_power)
				&& operatorPushed) {

			// replace the previous operator in the formula
			if (historyFormula != null && historyFormula.length() > 0) {
				historyFormula = historyFormula.substring(0, historyFormula.length() - 1);
			}

			String addedOp = "";
			if (button.getId() == R.id.button_add) {
				addedOp = "+";
			} else if (button.getId() == R.id.button_subtract) {
				addedOp = "-";
			} else if (button.getId() == R.id.button_multiply) {
				addedOp = "\u00D7";
			} else if (button.getId() == R.id.button_divide) {
				addedOp = "\u00F7";
			} else if (button.getId() == R.id.button_power) {
				addedOp = "^";
			}

			historyFormula = historyFormula + addedOp;

		} else if (inputBuffer.length() > 0 && isNumber(inputBuffer.toString())) {

			// The operand enters the formula in display form; equals contributes no symbol here,
			// since saveHistory appends "=".
			historyFormula = historyFormula + formatNumber(inputBuffer.toString());

			String addedOp = "";
			if (button.getId() == R.id.button_add) {
				addedOp = "+";
			} else if (button.getId() == R.id.button_subtract) {
				addedOp = "-";
			} else if (button.getId() == R.id.button_multiply) {
				addedOp = "\u00D7";
			} else if (button.getId() == R.id.button_divide) {
				addedOp = "\u00F7";
			} else if (button.getId() == R.id.button_power) {
				addedOp = "^";
			}

			historyFormula = historyFormula + addedOp;

			// With nothing pending, the buffer becomes the left operand; equals after equals also
			// discards the formula.
			if (recentOperator == R.id.button_equal) {
				result = inputBuffer.toString();
				if (button.getId() == R.id.button_equal) {
					historyFormula = "";
				}
			} else {

				BigDecimal second = new BigDecimal(inputBuffer.toString());
				boolean errorOnDivide = false;

				// Division by zero is caught before compute: the result resets to "0", the formula
				// is dropped and the buffer empties, so the error text stays until the next key.
				if (recentOperator == R.id.button_divide && 0 == second.signum()) {
					// If doesn't suit mathematical rules, error massage will be displayed
					errorOnDivide = true;
					result = "0";
					historyFormula = "";
				} else {
					// Example 3 + 4 × 2 =: '+' stores 3, '×' computes 3 + 4 = 7, '=' computes 7 ×
					// 2 = 14 and saveHistory stores "14" with "3+4×2=".
					result = compute(recentOperator, result,
							inputBuffer.toString());
				}

				if (errorOnDivide) {
					resultView.setText(getString(R.string.main_divided_by_zero));
					inputBuffer.delete(0, inputBuffer.length());
				} else {
					inputBuffer.replace(0, inputBuffer.length(), result);
					resultView.setText(formatNumber(inputBuffer.toString()));

					saveHistory(button.getId());
				}
			}
		}
		// recentOperator is updated even when the buffer was empty or invalid, so the key still
		// sets what the next operand will be combined with.
		recentOperator = button.getId();

		if (button.getId() == R.id.button_power)
			operatorView.setText("^");
		else
			operatorView.setText(button.getText());

		// operatorPushed makes the next digit replace the shown result instead of appending to it.
		operatorPushed = true;

		optionsMenu.findItem(R.id.action_undo).setEnabled(false);
		// Backspace is disabled while a result is shown after an operator and is enabled again by
		// digit, point and clear keys.
		clearButton.setEnabled(false);
		clearAllButton.setEnabled(true);

	}

	public void buttonCaListener(View view) { // clear key

		vibrate();

		// When the screen is already empty and result is "0" nothing happens, so a repeat press
		// does not overwrite the undo backup with "".
		if (operatorView.getText().toString().equals("") && resultView.getText().toString().equals("")
				&& result.equals("0")) {
		} else {

			operatorPushed = false;
			resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
			// The cleared buffer is kept for undo; memory is left alone, unlike the long-press
			// variant.
			toUndo = inputBuffer.toString();
			inputBuffer.delete(0, inputBuffer.length());
			historyFormula = "";
			recentOperator = R.id.button_equal;
			result = "0";

			operatorView.setText(""); // view reset
			resultView.setText("");// view reset
			// Undo button enable
			optionsMenu.findItem(R.id.action_undo).setEnabled(true);
			clearButton.setEnabled(true);
		}
	}

	public void pasteFromClipboard() {
		vibrate();

		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		try {
			ClipData clip = clipboard.getPrimaryClip();

			if (clip != null) {
				// A clip item without text gives null here and lands in the catch below with the
				// clipboard error toast.
				String pasteData = clip.getItemAt(0).getText().toString();

				// The display form is turned back into the buffer form: group separators are
				// removed and, when grouping is not ',', the decimal separator becomes '.', so
				// "1.234,5" becomes "1234.5".
				pasteData = (String.valueOf(groupSeparator).equals(",")) ?
						pasteData.replace(String.valueOf(groupSeparator), "")
						: pasteData.replace(
						String.valueOf(groupSeparator), "").replace(
						String.valueOf(decimalSeparator), ".");

				if (isNumber(pasteData)) {
					optionsMenu.findItem(R.id.action_undo).setEnabled(false);

					// With an empty display the paste applies directly; otherwise dialog 107 asks
					// first and carries the text in its request bundle to onDialogResult.
					if (resultView.getText().toString().equals("") || resultView.getText().toString().isEmpty()) {
						inputBuffer.replace(0, inputBuffer.length(), normalizeNumber(pasteData));
						AppLogger.debug("test", "viewBefore:" + normalizeNumber(pasteData));
						resultView.setText(formatNumber(inputBuffer.toString()));
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("pasteText", pasteData);
						DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this)
								.setTitle("Confirmation")  // タイトルを設定
								.setMessageRes(R.string.paste_confirm)  // メッセージを設定
								.setRequestCode(107)
								.setPositiveText(getString(R.string.exit_dialog_ok))  // OKボタン
								.setNegativeText(getString(R.string.exit_dialog_cancel))  // キャンセルボタン
								.setCancelable(true)
								.setCanceledOnTouchOutside(true)  // 外側タップを無効にする場合は false
								.setRequestBundle(bundle);  // pass the pasted text
						builder.show();
					}
				} else {
					Toast.makeText(MainActivity.this, "ERROR:Number",
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "Clipboard : ERROR", Toast.LENGTH_SHORT).show();
		}

	}

	public void copyToClipboard() {
		String tmpRcv = resultView.getText().toString();

		// The displayed text is copied, group separators and decimal separator included;
		// pasteFromClipboard undoes that conversion.
		if (!tmpRcv.equals("") && !tmpRcv.isEmpty()) {
			vibrate();

			ClipData.Item item = new ClipData.Item(tmpRcv);

			String[] mimeType = new String[1];
			mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

			ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);
			try {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(cd);
				Toast.makeText(this, getString(R.string.copied_to_clipboard) + " : " + tmpRcv, Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Toast.makeText(this, "Clipboard : ERROR", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void loadBannerAd() {
		AppLogger.log("mFirebaseRemoteConfig --------"
				+ remoteConfig.getLong("calculator_ads_position_main"));

		int newAdViewId;
		// Preference "0" follows Remote Config (1 selects the top slot, anything else the bottom),
		// "1" and "2" force top and bottom, and any other value uses the top.
		if (defaultPrefs.getString("ads_position_pref", "0").equals("0")) {
			newAdViewId = (remoteConfig.getLong("calculator_ads_position_main") == 1) ? R.id.ad_view_top : R.id.ad_view_bottom;
		} else if (defaultPrefs.getString("ads_position_pref", "0").equals("1")) {
			newAdViewId = R.id.ad_view_top;
		} else if (defaultPrefs.getString("ads_position_pref", "0").equals("2")) {
			newAdViewId = R.id.ad_view_bottom;
		} else {
			newAdViewId = R.id.ad_view_top;
		}

		String gAdUnitId = remoteConfig.getString("calculator_ads_unitid_main_r49");
		// A Remote Config unit id of 10 characters or fewer, including an empty one, is replaced
		// by the bundled string resource.
		if (gAdUnitId.length() <= 10) {
			// fall back to the bundled ad unit id
			gAdUnitId = getString(R.string.banner_ad_unit_id);
		}

		// onPause, onResume, onDestroy and PurchaseListener use adBanner without a null check, so
		// this must run during onCreate.
		adBanner = new AdBannerManager(this, true, newAdViewId, gAdUnitId, remoteConfig);
		adBanner.loadAd();
	}

	private class PurchaseListener implements BillingManager.BillingCallback {
		@Override
		public void onBillingReady() {
		}

		@Override
		public void onPurchasesUpdated(List purchases, int response) {
			// The ad-free flag is set from each update: any purchase listing "ad_free_plugin"
			// marks it true, while a null or empty list or no such product stores false and
			// reloads the banner.
			boolean premium = false;
			if (purchases != null && purchases.size() > 0) {
				for (Object purchaseObj : purchases) {
					Purchase purchase = (Purchase) purchaseObj;
					List<String> productIds = purchase.getSkus();
					for (String productId : productIds) {
						switch (productId) {
							case "ad_free_plugin": {
								AppLogger.debug("gdpr", "You are Premium! Congratulations!!!");
								adsPrefs.edit().putBoolean("has_ad_free_license", true).apply();
								premium = true;
								break;
							}
						}
					}
				}
			}
			if (!premium) {
				adsPrefs.edit().putBoolean("has_ad_free_license", false).apply();
				adBanner.loadAd();
			}
		}
	}

	public void vibrate() {
		if (useVibrator) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A 55 ms pulse on each key press, only when the vibration setting was on at creation
			// or restored from saved state.
			vibrator.vibrate(55);
		}
	}

}
