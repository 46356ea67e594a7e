/*
 * Posts each request to a main-thread handler, so requests run in the order they were made. The
 * progress dialog lives in one static field that show and hide share.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts and the one progress dialog; each call may come from any thread and runs on the main
 * one.
 */
public class BeldelinToastUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static ProgressDialog progressDialog;

	public static void showMessage(final Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProgressDialog(final Context context, final String title,
			final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new dialog replaces any open one, so two shows need only one hide.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(context, title, message);
			}
		});
	}

	public static void hideProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Hiding when no dialog is open does nothing.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
