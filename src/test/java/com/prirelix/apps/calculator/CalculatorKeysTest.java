/*
 * Drives the main calculator screen key by key and checks what the display, the operator label and
 * the memory line read afterwards. Each test first calls the inherited start(), then passes
 * press() a space-separated key sequence and compares the string it returns. operator() and
 * memoryLine() read the two other views straight from the activity. The tests cover grouping,
 * chaining, functions, memory, undo, clipboard, rotation and text shrinking.
 */
package com.prirelix.apps.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CalculatorKeysTest extends AppTest {

	TextView operator() {
		return main.findViewById(R.id.textview);
	}

	String memoryLine() {
		return ((TextView) main.findViewById(R.id.inputAndOffview)).getText().toString();
	}

	@Test
	public void typingGroupsDigitsKeepsZerosAndThePoint() {
		start();
		// Digits are grouped by thousands as they are typed: 1234567 shows as 1,234,567.
		assertEquals("1,234,567", press("1 2 3 4 5 6 7"));
		// 00 appends two zeros, so 1234567 becomes 123456700, regrouped as 123,456,700.
		assertEquals("123,456,700", press("00"));
		press("CA");
		// On an empty input, 00 gives a single 0 rather than 00.
		assertEquals("0", press("00"));
		assertEquals("0.", press("."));
		assertEquals("0.500", press("5 0 0"));
		// C removes only the last typed character, so 0.500 becomes 0.50; zeros typed after the
		// point are kept, not trimmed.
		assertEquals("0.50", press("C"));
		press("CA");
		// After CA the display is empty rather than 0.
		assertEquals("", display());
	}

	@Test
	public void chainsLeftToRightAndSwapsOperators() {
		start();
		// No precedence: 2 + 3 is worked out to 5 when × is pressed, so the result is 5 × 4 = 20,
		// not 14.
		assertEquals("20", press("2 + 3 × 4 ="));
		// A second operator key replaces the first, so + then × leaves 2 × 3 = 6.
		assertEquals("6", press("CA 2 + × 3 ="));
		// Pressing - works out 3 + 4 = 7; × then replaces the pending -, giving 7 × 2 = 14.
		assertEquals("14", press("CA 3 + 4 - × 2 ="));
	}

	@Test
	public void divisionByZeroShowsTheMessage() {
		start();
		assertEquals(main.getString(R.string.main_divided_by_zero), press("8 ÷ 0 ="));
		// The error does not block the next calculation: 1 + 2 = still gives 3.
		assertEquals("3", press("1 + 2 ="));
	}

	@Test
	public void powerFactorialAndSquareRoot() {
		start();
		press("2 ^");
		assertEquals("^", operator().getText().toString());
		// 2 ^ 10 = 1024, grouped as 1,024.
		assertEquals("1,024", press("1 0 ="));
		assertEquals("120", press("CA 5 !"));
		assertEquals("12", press("CA 1 4 4 √"));
		// √2 is shown to 15 decimal places.
		assertEquals("1.414213562373095", press("CA 2 √"));
		// no function of the input leaves the old running total in its place
		assertEquals("1", press("CA 7 + 0 !"));
		// √ of a negative input leaves -9 on the display rather than the total 7.
		assertEquals("-9", press("CA 7 + 9 ± √"));
	}

	@Test
	public void percentAfterAddAndAfterMultiplyAndPlusMinus() {
		start();
		// After +, % takes that percent of the first operand and adds it: 10% of 200 is 20, so 200
		// + 20 = 220.
		assertEquals("220", press("2 0 0 + 1 0 %"));
		// After ×, the same keys give 200 × 0.10 = 20.
		assertEquals("20", press("CA 2 0 0 × 1 0 %"));
		assertEquals("-5", press("CA 5 ±"));
	}

	@Test
	public void memoryKeys() {
		start();
		press("5 M+");
		// M+ on empty memory stores 5, and M- then subtracts 2, leaving 3.
		assertEquals("M : 5", memoryLine());
		press("2 M-");
		assertEquals("M : 3", memoryLine());
		assertEquals("3", press("CA MR"));
		press("MC");
		// MC empties the memory line rather than showing M : 0.
		assertEquals("", memoryLine());
	}

	@Test
	public void undoBringsBackInputAfterCaAndMemoryAfterALongPress() {
		start();
		press("1 2");
		press("CA");
		// CA makes undo available; one undo restores 12 and disables the item again, so only one
		// step can be undone.
		assertTrue(main.optionsMenu.findItem(R.id.action_undo).isEnabled());
		main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.action_undo));
		assertEquals("12", display());
		assertFalse(main.optionsMenu.findItem(R.id.action_undo).isEnabled());

		press("M+ 3 4");
		// M+ stored the restored 12; a long press on CA clears that memory as well as the typed
		// 34.
		main.findViewById(R.id.button_CA).performLongClick();
		assertEquals("", memoryLine());
		main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.action_undo));
		// The same undo brings back both the input and the memory.
		assertEquals("34", display());
		assertEquals("M : 12", memoryLine());
	}

	@Test
	public void copyByTapAndPasteByLongPress() {
		start();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		press("1 2 3 4");
		// A tap copies the grouped text, commas included.
		main.resultView.performClick();
		assertEquals("1,234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		press("CA");
		clipboard.setPrimaryClip(ClipData.newPlainText("n", "5,678.9"));
		// With the display empty, paste takes the grouped text at once; DialogTest covers the
		// confirmation asked over a typed number.
		main.resultView.performLongClick();
		assertEquals("5,678.9", display());

		// Clears the toasts Robolectric has recorded, so the check below can only see this paste's
		// toast.
		ShadowToast.reset();
		clipboard.setPrimaryClip(ClipData.newPlainText("n", "abc"));
		main.resultView.performLongClick();
		assertEquals("ERROR:Number", toast());
	}

	@Test
	public void stateIsKeptAcrossARotation() {
		start();
		press("1 2 M+ + 3 4");
		// recreate() builds a new activity instance, so main has to be fetched again; the old
		// reference points at the destroyed one.
		controller.recreate();
		main = controller.get();
		assertEquals("34", display());
		assertEquals("M : 12", memoryLine());
		// The pending 12 + survives the rotation: 12 + 34 = 46.
		assertEquals("46", press("="));
	}

	/**
	 * Native graphics so the text is measured for real.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resultTextShrinksToFitItsWidth() {
		start();
		float large = main.resultView.getTextSize();
		press("1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5");
		// 300 pixels is too narrow for 25 digits and their separators at the starting size, so the
		// view has to shrink its text.
		main.resultView.layout(0, 0, 300, 100);
		assertTrue(main.resultView.getTextSize() < large);
	}
}
