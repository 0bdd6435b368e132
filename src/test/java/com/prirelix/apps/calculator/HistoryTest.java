/*
 * Checks the calculation history: which presses of = save rows, what the history screen lists, and
 * how rows are copied and deleted there or from the main menu. rows() counts stored rows through
 * its own HistoryDatabase handle, apart from any screen. row() renders one list item through the
 * adapter and joins its formula and result texts with a space. Tests can then compare what the
 * list shows with what the database holds.
 */
package com.prirelix.apps.calculator;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import helper.HistoryDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HistoryTest extends AppTest {

	/**
	 * Opens, queries and closes its own handle on each call; the count of query(null) is taken as
	 * the number of saved rows.
	 */
	static int rows() {
		HistoryDatabase db = new HistoryDatabase(app());
		db.open();
		Cursor cursor = db.query(null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh view, so no view is reused between
		// positions.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.textHistoryCalcFormula)).getText() + " "
				+ ((TextView) view.findViewById(R.id.textHistoryCalcResult)).getText();
	}

	@Test
	public void equalsSavesARowOnlyWhileHistoryIsOn() {
		start();
		// 1000 + 2 = saves one row.
		press("1 0 0 0 + 2 =");
		assertEquals(1, rows());
		// The setting is read when the activity starts, hence the second start(); the count stays
		// 1 after 1 + 2 =.
		settings().edit().putBoolean("checkbox_key_history_sw", false).commit();
		start();
		press("1 + 2 =");
		assertEquals(1, rows());
	}

	@Test
	public void equalsWithNothingPendingLeavesNoStrayNumbers() {
		start();
		// The two newest rows are 1+1 and 2+3: neither 5 = with nothing pending nor the repeated =
		// leaves a row.
		press("5 = 2 + 3 = = 1 + 1 =");
		ListView list = open(HistoryActivity.class).findViewById(R.id.listView03);
		// The formula ends in =, and row() adds the space before the result.
		assertEquals("1+1= 2", row(list, 0));
		assertEquals("2+3= 5", row(list, 1));
	}

	@Test
	public void historyScreenListsNewestFirstCopiesAndDeletes() {
		start();
		press("1 0 0 0 + 2 = CA 3 × 4 =");
		HistoryActivity history = openFromMenu(R.id.action_history, HistoryActivity.class);
		// The first opening shows a hint dialog, dismissed with negative before the list is read.
		assertEquals(history.getString(R.string.hintForHistory), message());
		click(DialogInterface.BUTTON_NEGATIVE);
		ListView list = history.findViewById(R.id.listView03);
		// Newest first, and operands keep their grouping, as in 1,000.
		assertEquals("3×4= 12", row(list, 0));
		assertEquals("1,000+2= 1,002", row(list, 1));

		// A tap copies formula and result with no space between them.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1,000+2=1,002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The listener is called directly with a null view; position 0 is the newest row, 3×4.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirming removes the row from both the list and the database.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1,000+2= 1,002", row(list, 0));
		assertEquals(1, rows());

		history.onOptionsItemSelected(new RoboMenuItem(R.id.action_history_all_delete));
		click(DialogInterface.BUTTON_POSITIVE);
		// Delete all empties the adapter and the table.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, rows());

		// the hint shows on the first opening only
		open(HistoryActivity.class);
		assertNull(dialog());
	}

	@Test
	public void historyScreenSaysWhenHistoryIsOff() {
		// Set before the screen opens, so it shows history_message in place of a list.
		settings().edit().putBoolean("checkbox_key_history_sw", false).commit();
		HistoryActivity history = open(HistoryActivity.class);
		assertEquals(history.getString(R.string.history_message),
				((TextView) history.findViewById(R.id.history_message)).getText().toString());
	}

	@Test
	public void mainMenuDeletesHistoryAndBackDeletesItWhenSet() {
		start();
		press("1 + 2 =");
		// Negative keeps the row; a second try answered positive deletes it.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.history_menu_delete_all));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, rows());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.history_menu_delete_all));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows());

		press("1 + 2 =");
		// By default, back leaves the stored row in place.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, rows());
		// With checkbox_key_history_on_exit set and the activity started again, back deletes the
		// stored row.
		settings().edit().putBoolean("checkbox_key_history_on_exit", true).commit();
		start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, rows());
	}
}
