/*
 * Counts launches and stores the install date in the "app_rater" preferences, then shows a rating
 * dialog once the configured thresholds are met. with builds the single instance that the static
 * showRateDialogIfMeetsConditions uses, so with and its setters must run before that call in the
 * same process. The dialog's buttons write the answer back to the same preferences, then tell the
 * optional RateButtonListener.
 */
package rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.prirelix.apps.calculator.R;

/**
 * Asks for a rating once the app was launched launchTimes times, installDays after the install
 * and remindInterval days after "later"; never again after "rate" or "no thanks".
 */
public class AppRater {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Replaced by every call to with; the settings of the last instance built are the ones used.
	 */
	private static AppRater singleton;

	private final SharedPreferences prefs;
	private int installDays = 10, launchTimes = 10, remindInterval = 1;
	private boolean showLaterButton = true, debug;
	private RateButtonListener listener;

	private AppRater(Context context) {
		prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
	}

	public static AppRater with(Context context) {
		singleton = new AppRater(context);
		return singleton;
	}

	public AppRater setInstallDays(int installDays) {
		this.installDays = installDays;
		return this;
	}

	public AppRater setLaunchTimes(int launchTimes) {
		this.launchTimes = launchTimes;
		return this;
	}

	public AppRater setRemindInterval(int remindInterval) {
		this.remindInterval = remindInterval;
		return this;
	}

	public AppRater setShowLaterButton(boolean showLaterButton) {
		this.showLaterButton = showLaterButton;
		return this;
	}

	public AppRater setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public AppRater setOnClickButtonListener(RateButtonListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Records the install date once and counts this launch.
	 */
	public void monitor() {
		SharedPreferences.Editor editor = prefs.edit();
		// 0 means not yet recorded, so the first launch's time is kept from then on.
		if (prefs.getLong("install_date", 0) == 0) {
			editor.putLong("install_date", System.currentTimeMillis());
		}
		editor.putInt("launch_times", prefs.getInt("launch_times", 0) + 1).apply();
	}

	public static void showRateDialogIfMeetsConditions(Activity activity) {
		AppRater rater = singleton;
		long now = System.currentTimeMillis();
		// Example with the defaults: installed 12 days ago, launched 11 times and never reminded,
		// the remind date reads 0, so all four tests pass. Without a stored install date the
		// elapsed time is 0, which passes only when installDays is 0.
		boolean meets = !rater.prefs.getBoolean("opt_out", false)
				&& rater.prefs.getInt("launch_times", 0) >= rater.launchTimes
				&& now - rater.prefs.getLong("install_date", now) >= rater.installDays * DAY
				&& now - rater.prefs.getLong("remind_date", 0) >= rater.remindInterval * DAY;
		// debug skips every test, opt-out included.
		if (meets || rater.debug) {
			rater.showDialog(activity);
		}
	}

	private void showDialog(final Activity activity) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// "Later" stores the remind date and does not opt out; "rate" and "no thanks" both
				// set opt_out.
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					prefs.edit().putLong("remind_date", System.currentTimeMillis()).apply();
				} else {
					prefs.edit().putBoolean("opt_out", true).apply();
				}
				if (which == DialogInterface.BUTTON_POSITIVE) {
					openStorePage(activity);
				}
				// The listener hears the button only after the preference is written and, for
				// "rate", the store is opened.
				if (listener != null) {
					listener.onClickButton(which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.rate_dialog_title)
				.setMessage(R.string.rate_dialog_message)
				.setPositiveButton(R.string.rate_dialog_ok, onClick)
				.setNegativeButton(R.string.rate_dialog_no, onClick);
		// Without the later button, every button answer opts out.
		if (showLaterButton) {
			builder.setNeutralButton(R.string.rate_dialog_cancel, onClick);
		}
		builder.show();
	}

	private static void openStorePage(Activity activity) {
		String id = activity.getPackageName();
		try {
			// Tries the store app's market scheme first; if no app handles it, opens the store's
			// web page for the same package id.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}
}
