/*
 * Gives the tests a shared setup and helpers. Each test builds the app's screens through
 * Robolectric, with media, background work and remote values arranged so that timers, dialogs and
 * saved preferences can be checked step by step on the paused main looper. The helpers start
 * screens, read encrypted preferences and labels, press dialog buttons and menu items, and move
 * time forward.
 */
package com.jallenix.link;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.androidclub.AppConnect;
import com.heqee.utils.DesUtils;
import com.mobclick.android.MobclickAgent;

/** Runs the app as a user does, from the start screen, with the stand-ins' answers set. */
@RunWith(RobolectricTestRunner.class)
public abstract class LinkTestBase {
	@Before
	public void host() {
		// Robolectric plays no media without this; a looping player re-posts its events on every
		// loop, so the media lasts ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// StartTask runs at once instead of on a pool thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The offer switch (online config key = the manifest's offer_switcher) and the points balance. */
	protected static void remote(String offerSwitch, int points) {
		// The values go straight into the preference files named by those classes, which the app
		// reads as its remote answers; the tests set them before start() builds a screen.
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MobclickAgent.PREFS, Context.MODE_PRIVATE).edit()
				.putString("offer_switcher", offerSwitch).commit();
		app.getSharedPreferences(AppConnect.PREFS, Context.MODE_PRIVATE).edit().putInt(AppConnect.POINTS, points)
				.commit();
	}

	protected static ActivityController<StartActivity> start() {
		// setup() takes the activity through create, start and resume and makes its window
		// visible.
		return Robolectric.buildActivity(StartActivity.class).setup();
	}

	/** Play on the start screen, and the game screen that it starts. */
	protected static ActivityController<MainActivity> play(StartActivity start) {
		start.findViewById(R.id.play_btn).performClick();
		// The game screen is built from the intent the start screen sent, so its extras, such as
		// the ad switch, reach MainActivity.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static String saved(String key) throws Exception {
		// Preference values are stored encrypted with the package name as the key; this returns
		// the plain text for comparison.
		return new DesUtils("com.jallenix.link").decrypt(prefs().getString(key, ""));
	}

	protected static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// An AlertDialog button delivers its listener call and the dismiss as a posted message, so
		// the looper must run before the effect can be checked.
		ShadowLooper.idleMainLooper();
	}

	/** Chooses an item of the activity's options menu. */
	protected static void select(Activity activity, int item) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void idle(int seconds) {
		// Moves the paused main looper's clock ahead and runs every task that falls due, so each
		// second drives one GameView tick.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The newest shown dialog of that class, or null. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		// The search runs from the end because the list keeps dialogs in the order they were
		// shown.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (type.isInstance(dialogs.get(i)))
				return type.cast(dialogs.get(i));
		return null;
	}
}
