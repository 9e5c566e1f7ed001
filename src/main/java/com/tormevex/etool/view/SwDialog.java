/*
 * Wraps an AlertDialog.Builder whose positive button reads okListener only when pressed, so
 * setOkListener may be called after construction, as long as it comes before the tap.
 */
package com.tormevex.etool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: 确定 runs the ok listener, 取消 only closes it.
 */
public class SwDialog {

	public interface DialogListener {
		void handle();
	}

	private final AlertDialog.Builder builder;
	private DialogListener okListener;

	public SwDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, 确定 just closes the dialog like 取消.
						if (okListener != null) {
							okListener.handle();
						}
					}
				});
	}

	public void setOkListener(DialogListener okListener) {
		this.okListener = okListener;
	}

	public void show() {
		builder.show();
	}
}
