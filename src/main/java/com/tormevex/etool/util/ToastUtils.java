/*
 * Posts each toast to the main thread's looper, so callers on background threads can use it.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormevex.etool.EToolApplication;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtils {

	public static void show(Context context, final String text) {
		// The application context is kept instead of the caller's, so the posted toast holds no
		// activity.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(String text) {
		show(EToolApplication.getInstance(), text);
	}
}
