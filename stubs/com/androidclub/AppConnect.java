/*
 * Stand-in for the offer-wall SDK's AppConnect (the SDK is served by no registry). It is a
 * billing-like service, so it answers unpaid: the points balance lives in this stand-in's own
 * SharedPreferences (PREFS, key POINTS) and is 0 unless a test writes it. Answers reach the
 * notifier later, posted to the main thread. The pop-up ad is a plain placeholder.
 */
package com.androidclub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class AppConnect {
	public static final String PREFS = "app_connect";
	public static final String POINTS = "points";
	private static final String CURRENCY = "points";
	private static AppConnect instance;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String adViewClassName;

	private AppConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Starts the SDK anew; the ids are not checked by the stand-in. */
	public static AppConnect getInstance(String appId, String market, Context context) {
		instance = new AppConnect(context);
		return instance;
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect(context);
		return instance;
	}

	private SharedPreferences balance() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setAdViewClassName(String className) {
		adViewClassName = className;
	}

	public void getPoints(final UpdatePointsNotifier notifier) {
		final int points = balance().getInt(POINTS, 0);
		main.post(() -> notifier.getUpdatePoints(CURRENCY, points));
	}

	public void spendPoints(int amount, final UpdatePointsNotifier notifier) {
		final int points = balance().getInt(POINTS, 0) - amount;
		if (points < 0) {
			main.post(() -> notifier.getUpdatePointsFailed("not enough " + CURRENCY));
			return;
		}
		balance().edit().putInt(POINTS, points).commit();
		main.post(() -> notifier.getUpdatePoints(CURRENCY, points));
	}

	/** Opens the offer wall: the activity named by setAdViewClassName. */
	public void showOffers(Context from) {
		from.startActivity(new Intent().setClassName(from, adViewClassName));
	}

	public void initPopAd(Context from) {
	}

	public void showPopAd(Context from) {
		new AlertDialog.Builder(from).setTitle("AD").setMessage("Ad placeholder (stand-in)")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
