/*
 * Builds an AlertDialog from a fluent DialogBuilder and routes every outcome to the showing
 * activity's DialogCallback. A button press and the custom layout's show event both go through
 * report, which wraps the int in a fresh Bundle; cancelling goes to onDialogCancelled instead. The
 * title doubles as the tag, and requestCode and requestBundle are passed back untouched so one
 * activity can tell several dialogs apart. All settings must be made before show, which reads them
 * once.
 */
package com.prirelix.apps.calculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs that report to the activity that shows them, which implements DialogCallback. A button
 * reports its DialogInterface.BUTTON_* in the int "result_bundle"; a custom layout reports -100
 * once the dialog shows, so the activity can fill its views.
 */
public class DialogHelper {

	public interface DialogCallback {
		void onDialogResult(String tag, int requestCode, Bundle resultBundle, Dialog dialog, Bundle requestBundle);

		void onDialogCancelled(String tag, int requestCode, Dialog dialog, Bundle requestBundle);
	}

	public static class DialogBuilder {

		private final Activity activity;
		private String title, message, positiveText, negativeText, neutralText;
		private int requestCode, customLayout;
		/**
		 * Cancelable and canceledOnTouchOutside default to true. Unset texts stay null, and
		 * AlertDialog leaves out a button whose text is null.
		 */
		private boolean cancelable = true, canceledOnTouchOutside = true, singleButton;
		private Bundle requestBundle;

		public DialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setMessageRes(int messageRes) {
			return setMessage(activity.getString(messageRes));
		}

		public DialogBuilder setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public DialogBuilder setPositiveText(String positiveText) {
			this.positiveText = positiveText;
			return this;
		}

		public DialogBuilder setNegativeText(String negativeText) {
			this.negativeText = negativeText;
			return this;
		}

		public DialogBuilder setNeutralText(String neutralText) {
			this.neutralText = neutralText;
			return this;
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public DialogBuilder setCustomLayout(int customLayout) {
			this.customLayout = customLayout;
			return this;
		}

		public DialogBuilder setRequestBundle(Bundle requestBundle) {
			this.requestBundle = requestBundle;
			return this;
		}

		/**
		 * With true only the first of the positive, negative and neutral buttons that has a text
		 * shows.
		 */
		public DialogBuilder setSingleButton(boolean singleButton) {
			this.singleButton = singleButton;
			return this;
		}

		public void show() {
			// The activity must implement DialogCallback, otherwise this cast throws
			// ClassCastException before anything is shown.
			final DialogCallback callback = (DialogCallback) activity;
			DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					report(callback, (Dialog) dialog, which);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(cancelable)
					.setPositiveButton(positiveText, onClick);
			// With singleButton, the negative button is added only when no positive text was set;
			// for example, positive "OK" and negative "Cancel" give just OK.
			if (!singleButton || positiveText == null) {
				builder.setNegativeButton(negativeText, onClick);
			}
			// With singleButton, the neutral button is kept only when both the positive and the
			// negative text are null.
			if (!singleButton || (positiveText == null && negativeText == null)) {
				builder.setNeutralButton(neutralText, onClick);
			}
			// 0 means no custom layout, because setCustomLayout was never called.
			if (customLayout != 0) {
				builder.setView(customLayout);
			}
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Fires for back presses and outside touches while the dialog is cancelable,
					// not for button presses.
					callback.onDialogCancelled(title, requestCode, (Dialog) dialog, requestBundle);
				}
			});
			final AlertDialog dialog = builder.create();
			// Set on the created dialog, since this builder setting is applied only after create.
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			if (customLayout != 0) {
				// The custom layout's views exist only once the dialog shows, so the -100 report
				// comes from the show listener rather than straight after show().
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface shown) {
						report(callback, dialog, -100);
					}
				});
			}
			dialog.show();
		}

		private void report(DialogCallback callback, Dialog dialog, int result) {
			// A new Bundle for every report, so the activity may keep or change it without
			// affecting later reports.
			Bundle resultBundle = new Bundle();
			resultBundle.putInt("result_bundle", result);
			callback.onDialogResult(title, requestCode, resultBundle, dialog, requestBundle);
		}
	}
}
