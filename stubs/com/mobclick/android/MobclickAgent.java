/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK is served by no registry). The
 * online config is what is cached in this stand-in's own SharedPreferences (PREFS), "" when
 * absent; the feedback form is the app's layout umeng_feedback; update finds no update and the
 * session calls do nothing.
 */
package com.mobclick.android;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

public class MobclickAgent {
	public static final String PREFS = "mobclick_online_config";
	private static UmengFeedbackListener feedbackListener;

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		if (key == null)
			return "";
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setFeedbackListener(UmengFeedbackListener listener) {
		feedbackListener = listener;
	}

	/** Shows the feedback form; a sent text answers 0, an empty one 1. */
	public static void openFeedbackActivity(Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		final Dialog form = new Dialog(context);
		form.setContentView(res.getIdentifier("umeng_feedback", "layout", pkg));
		final TextView content = form.findViewById(res.getIdentifier("feedback_content", "id", pkg));
		form.findViewById(res.getIdentifier("feedback_submit", "id", pkg)).setOnClickListener(v -> {
			form.dismiss();
			feedbackListener.onFeedbackReturned(content.getText().length() > 0 ? 0 : 1);
		});
		form.show();
	}
}
