/*
 * Checks the dialogs the main activity shows: the version line of the help box, the exit
 * confirmation, the launch hint and its after-update variant, and the confirmation before a paste
 * replaces a typed number. Tests write preferences before start() or launch(), so the activity
 * reads them as it starts. They then answer the dialog on screen with click() and assert on the
 * activity, the display or the next dialog.
 */
package com.prirelix.apps.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DialogTest extends AppTest {

	@Test
	public void helpShowsTheVersion() {
		start();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
		idle();
		assertEquals("Version : 1.9.23 (r72)", ((TextView) dialog().findViewById(R.id.info_version)).getText().toString());
	}

	@Test
	public void exitAsksFirstWhenSet() {
		// commit() writes synchronously, so the value is stored before the activity starts.
		settings().edit().putBoolean("exit_dialog_pref", true).commit();
		start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Negative keeps the activity running; only the positive answer finishes it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void launchHintShowsEveryFifthStartUntilNever() {
		// The first launch shows the hint, and its positive answer lets it come back.
		launch();
		assertEquals(main.getString(R.string.hint), message());
		click(DialogInterface.BUTTON_POSITIVE);
		// Launches 2 to 5 show nothing; the sixth, five after the first, shows the hint again.
		for (int i = 2; i <= 6; i++) {
			launch();
			assertEquals(i == 6, dialog() != null);
		}
		// Negative on the sixth stops it for good: none of the next five launches shows a dialog.
		click(DialogInterface.BUTTON_NEGATIVE);
		for (int i = 0; i < 5; i++) {
			launch();
			assertNull(dialog());
		}
	}

	@Test
	public void afterUpdateNoteShowsOnceToAnUpdatingUserWhoseBannersHid() {
		// A stored open count plus one ads-hidden time makes the first launch show the
		// after-update note instead of the hint, and the next launch show nothing.
		prefs("preferences").edit().putInt("countForOpen", 3).commit();
		prefs("ads_preferences").edit().putLong("ads_hidden_times", 1).commit();
		launch();
		assertEquals(main.getString(R.string.hintAfterUpdate), message());
		launch();
		assertNull(dialog());

		// a new user sees no note
		prefs("preferences").edit().clear().commit();
		// ads_preferences is not cleared, so the ads value alone is not enough: without the open
		// count the ordinary hint shows.
		launch();
		assertEquals(main.getString(R.string.hint), message());
	}

	@Test
	public void pasteOverANumberAsksFirst() {
		start();
		press("1 2");
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("n", "3,456"));
		main.resultView.performLongClick();
		// With 12 typed, paste asks before replacing it.
		assertEquals(main.getString(R.string.paste_confirm), message());
		click(DialogInterface.BUTTON_NEGATIVE);
		// Negative keeps the typed 12.
		assertEquals("12", display());
		main.resultView.performLongClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3,456", display());
		// The pasted value works as an operand: 3,456 + 2 = 3,458.
		assertEquals("3,458", press("+ 2 ="));
	}
}
