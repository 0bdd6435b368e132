/*
 * A TextView that, after each layout, shrinks its text size one pixel at a time until the text
 * fits within the view width minus 7 pixels. It stops at 10 pixels.
 */
package com.prirelix.apps.calculator;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {

	// Shrinks the text size step by step until the text fits the width, but not below 10px
	private void fitTextToWidth() {
		Paint textpaint = new Paint();
		// Example: a 300px-wide view gives a 293px limit. A 30px text measuring 320px is retried
		// at 29, 28 and so on until it measures 293 or less.
		int widthLimit = getWidth() - 7;
		float currentSize = getTextSize();
		float minTextSize = 10.0F;
						
		while (true) { 
			textpaint.setTextSize(currentSize); 
			if (widthLimit >= textpaint.measureText(getText().toString()))
				break;
			if (minTextSize >= currentSize) {
				currentSize = minTextSize;
				break;
			}
			currentSize -= 1;
		}
		// getTextSize is in pixels, so the result is set back in PX units rather than the default
		// SP.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitTextToWidth();
	}
}
