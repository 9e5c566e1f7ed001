/*
 * Shows a confirm dialog whose OK button handler is set once the dialog is shown.
 */
package com.tormevex.etool.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

	/**
	 * A two-button dialog; OK runs okListener, cancel only closes it.
	 */
	public static AlertDialog showConfirmNormalDia(String title, String text, String okText, String cancelText,
			Activity activity, final View.OnClickListener okListener) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setNegativeButton(cancelText, null).setPositiveButton(okText, null).create();
		// getButton returns the button only after the dialog has been shown, so the OK handler is
		// installed in onShow instead of through the builder.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface d) {
				final View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismisses first, so okListener runs with the dialog already closing.
						dialog.dismiss();
						okListener.onClick(v);
					}
				});
			}
		});
		dialog.show();
		return dialog;
	}
}
