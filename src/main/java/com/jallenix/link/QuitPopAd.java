/*
 * Offers one shared instance that holds no state; show builds a fresh confirm dialog on each call,
 * with the sure-quit message and no title.
 */
package com.jallenix.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The leave dialog shown on Back while ads are on, of the ad SDK's kind but kept plain: OK
 * finishes the activity, Cancel stays.
 */
public class QuitPopAd {
	private static final QuitPopAd instance = new QuitPopAd();

	public static QuitPopAd getInstance() {
		return instance;
	}

	/**
	 * The context must be an Activity, which OK finishes; Cancel has no listener, so it only
	 * closes the dialog.
	 */
	public void show(final Context context) {
		AlertDialog.Builder dialog_quit = new AlertDialog.Builder(context);
		dialog_quit.setMessage(context.getText(R.string.sure_quit));
		dialog_quit.setPositiveButton(context.getText(R.string.alert_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).finish();
					}
				});
		dialog_quit.setNegativeButton(context.getText(R.string.alert_dialog_cancel), null);
		dialog_quit.show();
	}
}
