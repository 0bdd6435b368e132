/*
 * An edit-text preference whose dialog OK button is enabled only while the entered text is at
 * least a minimum length. The minimum is read from the view's attributes by either constructor.
 * The check runs once when the dialog opens and again on every change, through the watcher
 * attached to the dialog's EditText.
 */
package com.prirelix.apps.calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import helper.StyleableAttrs;

public class CustomEditTextPreference extends EditTextPreference {

    /**
     * With no attribute set, this default can never be reached by a real text length, so OK stays
     * disabled.
     */
    private int minLength = Integer.MAX_VALUE;
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit re-checks the new length against minLength.
            updateOkButton(s.length());
        }

        public void afterTextChanged(Editable s) {
        }
    };

    public CustomEditTextPreference(Context context, AttributeSet attributes) {
        super(context, attributes);
        readAttributes(context, attributes);
    }

    public CustomEditTextPreference(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        readAttributes(context, attributes);
    }

    // The OK button stays disabled until the text reaches the minimum length
    private void updateOkButton(int textLength) {
        Dialog dialog = getDialog();

        // getDialog returns null while no dialog is showing, so any call made then does nothing.
        if (dialog != null) {
            Button b = (Button) dialog.findViewById(android.R.id.button1);

            b.setEnabled(textLength >= minLength);
        }
    }

    void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the custom styleable array holds the minimum. recycle must follow so the
        // TypedArray goes back to the pool.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, StyleableAttrs.customEditTextPreference, 0, 0);
        minLength = typeArray.getInt(0, Integer.MAX_VALUE);
        typeArray.recycle();
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // The watcher only fires on changes, so the stored text is checked here. For example, a
        // saved 3-character text with minLength 4 opens with OK disabled.
        updateOkButton(getText().length());
    }

}
