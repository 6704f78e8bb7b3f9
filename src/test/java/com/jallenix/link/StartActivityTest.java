/*
 * Checks the start screen's buttons and labels: the launch animation and the labels filled once
 * the start task ends, Play passing the offer switch on, help, feedback, the points button and
 * offers activity, the exit and Back confirmations, the saved highest score on resume, and the
 * banner rule. Remote values are set with remote before each screen is built.
 */
package com.jallenix.link;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.heqee.utils.DesUtils;
import com.newqm.sdkoffer.AdView;

public class StartActivityTest extends LinkTestBase {
	@Test
	public void launchScalesInAndFillsTheLabelsWhenStartTaskEnds() {
		remote("on", 25);
		StartActivity start = start().get();
		// The title has a scale-in animation, and the progress dialog shown while the start task
		// runs has closed again, because the task runs at once.
		assertNotNull(start.findViewById(R.id.title_img).getAnimation());
		assertFalse(shown(ProgressDialog.class).isShowing());
		assertEquals("最高分：0", text(start.getWindow(), R.id.text_highest_score));
		assertEquals("积分：25", text(start.getWindow(), R.id.text_points));
	}

	@Test
	public void playOpensTheGameWithTheOfferSwitch() {
		remote("on", 0);
		StartActivity start = start().get();
		start.findViewById(R.id.play_btn).performClick();
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		// The switch travels in the intent's ad extra.
		assertEquals("on", game.getStringExtra("ad"));
	}

	@Test
	public void helpShowsTheHelpDialog() {
		StartActivity start = start().get();
		start.findViewById(R.id.help_btn).performClick();
		assertEquals(string(R.string.game_help_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void feedbackSentOrEmptyComesBackAsAToast() {
		StartActivity start = start().get();
		// A non-empty message gets the success toast and an empty one gets the error toast; the
		// form closes either way.
		sendFeedback(start, "很好玩");
		assertEquals(string(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		sendFeedback(start, "");
		assertEquals(string(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
	}

	private static void sendFeedback(StartActivity start, String text) {
		start.findViewById(R.id.feedback_btn).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.feedback_content)).setText(text);
		form.findViewById(R.id.feedback_submit).performClick();
		assertFalse(form.isShowing());
	}

	@Test
	public void pointsShowOnlyWithTheSwitchOnAndOpenTheOfferWall() {
		remote("off", 0);
		// With the switch off, the points button is gone.
		assertEquals(View.GONE, start().get().findViewById(R.id.points_btn).getVisibility());
		remote("on", 0);
		StartActivity start = start().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.points_btn).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.text_points).getVisibility());
		// Tapping the points label shows a tip toast and opens the offers activity, which stays
		// open after setup.
		start.findViewById(R.id.text_points).performClick();
		assertEquals(string(R.string.start_active_tip), ShadowToast.getTextOfLatestToast());
		Intent wall = shadowOf(start).getNextStartedActivity();
		assertEquals(RpGnwxqhlqllGnOsEdRn.class.getName(), wall.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(RpGnwxqhlqllGnOsEdRn.class, wall).setup().get().isFinishing());
	}

	@Test
	public void exitAndBackAskFirstAndOkFinishes() {
		StartActivity start = start().get();
		start.findViewById(R.id.exit_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.sure_quit_game), shadowOf(confirm).getMessage().toString());
		// Cancel keeps the screen open; Back then asks again with a new dialog, and that dialog's
		// OK finishes the screen.
		click(confirm, BUTTON_NEGATIVE);
		assertFalse(start.isFinishing());
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != confirm);
		click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
		assertTrue(start.isFinishing());
	}

	@Test
	public void resumeShowsTheSavedHighestScoreAndKeepsItOverAnUnreadableOne() throws Exception {
		ActivityController<StartActivity> start = start();
		// The value is stored encrypted, the way the app stores it.
		prefs().edit().putString("highest_score", new DesUtils("com.jallenix.link").encrypt("345")).commit();
		start.pause().resume();
		assertEquals("最高分：345", text(start.get().getWindow(), R.id.text_highest_score));
		// A value that does not decrypt leaves the label at the last score read.
		prefs().edit().putString("highest_score", "0123abcd").commit();
		start.pause().resume();
		assertEquals("最高分：345", text(start.get().getWindow(), R.id.text_highest_score));
	}

	@Test
	public void bannerOnlyWithTheSwitchOnAndUnder60Points() {
		// The banner shows only with the switch on and fewer than 60 points: 59 shows it and 60
		// does not.
		remote("on", 59);
		assertEquals(1, banners(start().get().getWindow().getDecorView()));
		remote("on", 60);
		assertEquals(0, banners(start().get().getWindow().getDecorView()));
		remote("off", 0);
		assertEquals(0, banners(start().get().getWindow().getDecorView()));
	}

	/**
	 * Counts the AdView instances in the view tree, depth first.
	 */
	static int banners(View view) {
		int count = view instanceof AdView ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += banners(((ViewGroup) view).getChildAt(i));
		return count;
	}
}
