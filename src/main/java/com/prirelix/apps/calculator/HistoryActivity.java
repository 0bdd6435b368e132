/*
 * Shows saved calculation history in a list with the newest entry first, and lets the user copy or
 * delete entries. reloadHistory fills historyList from HistoryDatabase and refreshes the
 * HistoryAdapter, which reads that same list backwards. Tapping a row copies it to the clipboard.
 * Long-pressing a row, or choosing the delete-all menu item, opens a confirmation dialog whose
 * answer arrives in onDialogResult, keyed by request code. onCreate also applies the saved theme,
 * shows a one-time hint and creates the banner manager that later lifecycle methods use.
 */
package com.prirelix.apps.calculator;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import helper.AdBannerManager;
import helper.LocaleWrapper;
import helper.HistoryDatabase;
import helper.HistoryEntry;
import helper.AppLogger;
import helper.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity implements DialogHelper.DialogCallback {

	private HistoryDatabase historyDb;
	private ListView listView;
	private List historyList;
	private HistoryAdapter adapter;
	/**
	 * Scratch slot written by reloadHistory, the adapter's getView and onDialogResult. Its value
	 * only matters right after each assignment.
	 */
	protected HistoryEntry currentEntry;
	/**
	 * Display position of the last long-pressed row, counted from the top of the reversed list.
	 */
	private int selectedPosition;
	/**
	 * Passed to historyDb.query, and never assigned in this class.
	 */
	private String[] queryArgs = null;
	AdBannerManager adBanner = null;
	FirebaseRemoteConfig remoteConfig;
	/**
	 * Starting values, replaced in onCreate by remote config longs.
	 */
	long maxAdClicks = 2, adClickMinutes = 30, adHiddenMinutes = 30;
	boolean adsShown = false;
	SharedPreferences defaultPrefs, appPrefs, adsPrefs;
	SettingsHelper settings;

	private void reloadHistory() {
		// The list is cleared rather than replaced because the adapter holds the same reference.
		historyList.clear();
		historyDb.open();
		Cursor cursor = historyDb.query(queryArgs);

		// moveToFirst is false for an empty result, so the loop body is skipped and the list stays
		// empty. Columns 0, 1 and 2 feed the entry's id and its two strings.
		if (cursor.moveToFirst()) do {
			currentEntry = new HistoryEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
			historyList.add(currentEntry);
		} while (cursor.moveToNext());
		cursor.close();
		historyDb.close();
		// The adapter is attached only on the first call; later calls just notify it.
		if (listView.getAdapter() == null)
			listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDialogResult(final String dialogName, int requestCode, Bundle resultBundle, Dialog dialog, Bundle requestBundle) {
		
		// Request 201 deletes the long-pressed row and 202 deletes every row. Neither acts unless
		// result is BUTTON_POSITIVE. The hint dialog (203) has no effect here.
		int result = resultBundle.getInt("result_bundle");
		if (requestCode == 201 && result == DialogInterface.BUTTON_POSITIVE) {
			// Rows are shown reversed, so display position p maps to list index size-1-p. With 5
			// entries, a long press on the top row (0) targets index 4, the newest.
			currentEntry = (HistoryEntry) historyList.get(historyList.size() - 1 - selectedPosition);
			int rowId = currentEntry.getId();
			// The entry leaves the list and the UI refreshes before its database row is deleted by
			// id.
			historyList.remove(historyList.size() - 1 - selectedPosition);
			adapter.notifyDataSetChanged();

			historyDb.open();
			historyDb.deleteById(String.valueOf(rowId));
			historyDb.close();
		}

		if (requestCode == 202 && result == DialogInterface.BUTTON_POSITIVE) {
			HistoryDatabase db = new HistoryDatabase(this);
			db.open();
			db.deleteAll();
			db.close();
			// After deleteAll the query returns nothing, so the reload empties the list.
			reloadHistory();
		}
	}

	@Override
	public void onDialogCancelled(String dialogName, int requestCode, Dialog dialog, Bundle requestBundle) {
	}

	protected void attachBaseContext(Context newBase) {
		SettingsHelper settingsHelper = new SettingsHelper(newBase);
		super.attachBaseContext(LocaleWrapper.wrap(newBase, settingsHelper.getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// setTheme runs before super.onCreate so the theme is in place when views are built. The
		// default "5" picks DarkGrey, and any other unknown value leaves the theme unchanged.
		if (defaultPrefs.getString("theme_pref", "5").equals("1")) {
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

		super.onCreate(savedInstanceState);

		settings = new SettingsHelper(this);

		setTitle(getString(R.string.opt_menu_03));
		setContentView(R.layout.activity_history);
		Toolbar myToolbar = findViewById(R.id.tool_bar_history);
		setSupportActionBar(myToolbar);

		// Both ad containers start hidden; loadAds passes one of their ids to AdBannerManager.
		findViewById(R.id.ad_view_history_bottom).setVisibility(View.GONE);
		findViewById(R.id.ad_view_history_top).setVisibility(View.GONE);

		TextView message = findViewById(R.id.history_message);
		// When the history switch preference is off, the message view shows a larger notice text.
		if (!defaultPrefs.getBoolean("checkbox_key_history_sw", true)) {
			message.setTextSize(18);
			message.setText(getString(R.string.history_message));
		}

		// For action bar
		ActionBar actionBar = getSupportActionBar();
		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}

		
		appPrefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// A stored counter of 1, also the default, means the hint has not been shown yet. It is
		// bumped to 2 before the dialog opens, so the hint appears only once.
		int countForHistoryOpen = appPrefs.getInt("countForHistoryOpen", 1);
		if (countForHistoryOpen == 1) {

			countForHistoryOpen++;
			appPrefs.edit().putInt("countForHistoryOpen", countForHistoryOpen)
					.apply();


			// Request code 203 comes back through onDialogResult, which ignores it.
			new DialogHelper.DialogBuilder(this)
					.setTitle("Hint")
					.setMessage(getString(R.string.hintForHistory))
					.setRequestCode(203)
					.setNegativeText(getString(R.string.main_close))
					.setCancelable(false)
					.setSingleButton(true)
					.show();
		}

		remoteConfig = FirebaseRemoteConfig.getInstance();
		maxAdClicks = remoteConfig.getLong("all_adsMaxClickTimes");
		adClickMinutes = remoteConfig.getLong("all_adsClickCountMinutes");
		adHiddenMinutes = remoteConfig.getLong("all_adsHiddenMinutes");
		adsPrefs = getSharedPreferences("ads_preferences", Context.MODE_PRIVATE);
		// loadAds assigns adBanner, which onPause, onResume and onDestroy call without a null
		// check.
		loadAds();

		historyDb = new HistoryDatabase(this);
		historyList = new ArrayList();
		adapter = new HistoryAdapter(this, historyList);
		listView = findViewById(R.id.listView03);

		// historyDb, historyList, adapter and listView must all be set before this first load.
		reloadHistory();

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				TextView textView1 = view.findViewById(R.id.textHistoryCalcFormula);
				TextView textView2 = view.findViewById(R.id.textHistoryCalcResult);

				// Formula and result text are joined with no separator into one plain-text clip.
				ClipData.Item item = new ClipData.Item(textView1.getText().toString() + textView2.getText().toString());

				String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
				ClipData cd = new ClipData(new ClipDescription("text_data", clipDescription), item);
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				cm.setPrimaryClip(cd);
				Toast.makeText(HistoryActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
				// Kept for onDialogResult, which reads it only after the user confirms the 201
				// dialog.
				selectedPosition = position;
				new DialogHelper.DialogBuilder(HistoryActivity.this)
						.setTitle(getString(R.string.history_dialog_delete_title))
						.setMessage(getString(R.string.history_dialog_delete_summary))
						.setRequestCode(201)
						.setPositiveText(getString(R.string.exit_dialog_ok))
						.setNegativeText(getString(R.string.exit_dialog_cancel))
						.setCancelable(true)
						.setSingleButton(false)
						.show();
				// Returning true consumes the long press, so the row's click listener does not
				// also run.
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		adBanner.destroy();
		
		if (settings != null) {
			settings.release();
			settings = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_history_all_delete:
			// Request 202 asks for confirmation before every history row is deleted.
			new DialogHelper.DialogBuilder(HistoryActivity.this)
				.setTitle(getString(R.string.history_dialog_delete_title))
				.setMessage(getString(R.string.history_dialog_delete_summary))
				.setRequestCode(202)
				.setPositiveText(getString(R.string.exit_dialog_ok))
				.setNegativeText(getString(R.string.exit_dialog_cancel))
				.setCancelable(true)
				.setSingleButton(false)
				.show();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class HistoryAdapter extends BaseAdapter {

		private Context context;
		private List items;

		public HistoryAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// Item ids are display positions, not database ids.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Newest entries first: the list is shown in reverse order
			currentEntry = (HistoryEntry) items.get(getCount() - 1 - position);
			ViewHolder viewHolder;

			// A null convertView means no recycled row is available. One is inflated and its two
			// TextViews are cached in a ViewHolder tag, which recycled rows reuse.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_history_row_list, parent,
						false);

				TextView result = convertView.findViewById(R.id.textHistoryCalcResult);
				TextView formula = convertView.findViewById(R.id.textHistoryCalcFormula);

				viewHolder = new ViewHolder();

				viewHolder.resultView = result;
				viewHolder.formulaView = formula;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.resultView.setText(currentEntry.getResult());
			viewHolder.formulaView.setText(currentEntry.getFormula());
			return convertView;
		}

		private class ViewHolder {
			TextView resultView;
			TextView formulaView;
		}
	}
	
	@Override
	public void onPause() {
		adBanner.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adBanner.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Picks the banner container from the "ads_position_pref" setting. "0" (the default) defers to
	 * remote config, where 1 means top and anything else bottom. "1" means top, "2" bottom, and
	 * any other value top.
	 */
	public void loadAds() {
		
		
		AppLogger.debug("mFirebaseRemoteConfig --------" + remoteConfig.getLong("calculator_ads_position_history"));
		int adId = 0;
		if (defaultPrefs.getString("ads_position_pref", "0").equals("0")) {
			
			if (remoteConfig.getLong("calculator_ads_position_history") == 1) {
				adId = R.id.ad_view_history_top;
			} else {
				adId = R.id.ad_view_history_bottom;
			}
		} else if (defaultPrefs.getString("ads_position_pref", "0").equals("1")) {
			adId = R.id.ad_view_history_top;
		} else if (defaultPrefs.getString("ads_position_pref", "0").equals("2")) {
			adId = R.id.ad_view_history_bottom;
		} else {
			adId = R.id.ad_view_history_top;
		}
		String adunit = remoteConfig.getString("calculator_ads_unitid_history_r49");

		// A remote ad unit of 10 characters or fewer, an empty one included, is replaced by the
		// unit id from string resources.
		if(adunit.length() <= 10){
			adunit = getString(R.string.banner_ad_history_unit_id);
		}

		
		adBanner = new AdBannerManager(this, true, adId, adunit, remoteConfig);
		adBanner.loadAd();
	}
}
