/*
 * Holds attribute id arrays passed to obtainStyledAttributes, here only the minLength attribute.
 */
package helper;

import com.prirelix.apps.calculator.R;

/**
 * Attribute arrays for obtainStyledAttributes; with several attrs an array must be sorted.
 */
public class StyleableAttrs {

	public static final int[] customEditTextPreference = { R.attr.minLength };
}
