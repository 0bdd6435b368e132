/*
 * Lets the caller react to the rating dialog's button after AppRater has stored the answer.
 */
package rate;

public interface RateButtonListener {

	/**
	 * which is the DialogInterface.BUTTON_* pressed: positive rate, neutral later, negative no thanks.
	 */
	void onClickButton(int which);
}
