/*
 * Static helpers for one tracked progress dialog and for alert dialogs whose buttons report back
 * as Handler messages. The progressDialog field is shared by all callers, so showing a new one
 * first dismisses the previous one. progressDialogClose does nothing when no dialog is held.
 */
package kr.alberex.dialogview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class DialogView {

	private static ProgressDialog progressDialog;

	public static void progressDialogShow(Context context) {
		progressDialogClose();
		// Indeterminate and not cancelable, so Back cannot close it and it stays until
		// progressDialogClose runs.
		progressDialog = ProgressDialog.show(context, null, "잠시만 기다려 주세요...", true, false);
	}

	public static void progressDialogClose() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * This dialog keeps the default cancelable setting, so Back can close it without sending
	 * either message.
	 */
	public static void twoButtonDialogShow(Context context, int icon, String title, String message,
			String positive, String negative, Handler handler, int positiveWhat, int negativeWhat) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(positive, sender(handler, positiveWhat, null))
				.setNegativeButton(negative, sender(handler, negativeWhat, null))
				.show();
	}

	/**
	 * Made non-cancelable below, so Back cannot close it and the dialog ends only through its
	 * button.
	 */
	public static void oneButtonDialogShow(Context context, int icon, String title, String message,
			String button, Handler handler, int what, Object obj) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(button, sender(handler, what, obj))
				.show();
	}

	/**
	 * handler must not be null. A click dismisses the dialog first, then sends what and obj
	 * through Message.obtain to the handler's thread.
	 */
	private static DialogInterface.OnClickListener sender(final Handler handler, final int what, final Object obj) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendMessage(Message.obtain(handler, what, obj));
			}
		};
	}
}
