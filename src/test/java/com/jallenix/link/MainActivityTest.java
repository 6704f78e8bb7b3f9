/*
 * Drives the game screen end to end: a win by clearing the board with tips, a loss on time, the
 * level-end dialog's three buttons, buying tools with points, the options menu, Back, pausing and
 * leaving, and the ad pop-ups. Each test starts from the start screen and reads its results from
 * dialogs, labels, the board's public fields and the encrypted preferences.
 */
package com.jallenix.link;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import com.jallenix.link.view.GameView;

public class MainActivityTest extends LinkTestBase {
	static GameView game(MainActivity main) {
		return main.findViewById(R.id.game_view);
	}

	/** Clears the whole board with tips, one a pair, reshuffling where no pair can be joined. */
	static void clearBoard(GameView game) {
		// 36 tips is one for each pair of the 72 tiles, so the loop ends only when the board is
		// empty.
		game.Help = 36;
		while (game.Help > 0) {
			int help = game.Help;
			game.autoClear();
			// autoClear spends nothing when no pair can be joined, and the reshuffle then gives
			// the next try a new layout.
			if (game.Help == help)
				game.change();
		}
		// Runs whatever is due now, without moving the clock.
		idle(0);
	}

	@Test
	public void clearedBoardShowsSuccessAndSavesANewHighestScore() throws Exception {
		ActivityController<StartActivity> start = start();
		GameView game = game(play(start.get()).get());
		// Five ticks pass, which leaves 95 of the 100 seconds, so the dialog reports 5 seconds
		// used.
		idle(5);
		clearBoard(game);
		MyDialog dialog = shown(MyDialog.class);
		// 36 pairs of 10 and the 95 seconds left
		assertEquals("恭喜过关！\n关卡：1\n得分：455\n最高分：455", text(dialog.getWindow(), R.id.text_message));
		assertEquals("用时：5 秒", text(dialog.getWindow(), R.id.text_time));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.next_imgbtn).getVisibility());
		assertEquals("455", saved("highest_score"));
		// Pausing and resuming the start screen makes it read the new highest score.
		start.pause().resume();
		assertEquals("最高分：455", text(start.get().getWindow(), R.id.text_highest_score));
	}

	@Test
	public void timeOutShowsTheFailDialogWithoutNext() {
		play(start().get());
		// 100 ticks take leftTime from 100 to 0, which is the loss.
		idle(100);
		MyDialog dialog = shown(MyDialog.class);
		assertEquals("时间到，挑战失败！\n关卡：1\n得分：0\n最高分：0", text(dialog.getWindow(), R.id.text_message));
		assertEquals("用时：100 秒", text(dialog.getWindow(), R.id.text_time));
		assertEquals(View.GONE, dialog.findViewById(R.id.next_imgbtn).getVisibility());
	}

	@Test
	public void dialogGoesToTheNextLevelReplaysOrBackToTheMenu() {
		MainActivity main = play(start().get()).get();
		GameView game = game(main);
		clearBoard(game);
		// No time passed while clearing, so the score is 360 for the pairs plus all 100 seconds,
		// 460, and the new level's bar is full again.
		shown(MyDialog.class).findViewById(R.id.next_imgbtn).performClick();
		assertEquals(2, game.Pass);
		assertEquals(460, game.Score);
		assertEquals(100, ((SeekBar) main.findViewById(R.id.timer)).getProgress());
		// When the second level runs out, the fail dialog appears, and its replay resets to level
		// 1 and score 0; a second timeout then brings a dialog whose menu button finishes the game
		// screen.
		idle(100);
		shown(MyDialog.class).findViewById(R.id.replay_imgbtn).performClick();
		assertEquals(1, game.Pass);
		assertEquals(0, game.Score);
		idle(100);
		shown(MyDialog.class).findViewById(R.id.menu_imgbtn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void usedUpToolsWithOffersOnOfferPoints() throws Exception {
		// With offers on, 5 points and no reshuffles left, the refresh button opens the points
		// offer, and its OK opens the offers activity.
		remote("on", 5);
		MainActivity main = play(start().get()).get();
		game(main).Refresh = 0;
		main.findViewById(R.id.refresh_btn).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.point_refresh_title), shadowOf(offer).getTitle().toString());
		click(offer, BUTTON_POSITIVE);
		assertEquals(RpGnwxqhlqllGnOsEdRn.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// With 57 points, buying tips offers 5, 2 or 1 uses; taking 5 leaves 7 points, so those
		// five cost 50, and the new count is shown, toasted and saved.
		remote("on", 57);
		main = play(start().get()).get();
		GameView game = game(main);
		game.Help = 0;
		main.findViewById(R.id.tip_btn).performClick();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("5次", buy.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals("2次", buy.getButton(BUTTON_NEUTRAL).getText().toString());
		assertEquals("1次", buy.getButton(BUTTON_NEGATIVE).getText().toString());
		click(buy, BUTTON_POSITIVE);
		assertEquals(5, game.Help);
		assertEquals("5", text(main.getWindow(), R.id.text_tip_num));
		assertEquals(string(R.string.point_help_success) + 5, ShadowToast.getTextOfLatestToast());
		assertEquals("5", saved("help"));
		assertEquals(7, main.point);
	}

	@Test
	public void menuSilentModeStopsAndStartsTheMusicAndIsSaved() {
		MainActivity main = play(start().get()).get();
		GameView game = game(main);
		// The first choice turns silent mode on: the music pauses, the preference is saved, and
		// the menu title and toast become the resources checked below; the second choice undoes
		// all of it.
		select(main, R.id.menu_silent_mode);
		assertEquals(State.PAUSED, shadowOf(game.player).getState());
		assertTrue(prefs().getBoolean("silent_mode", false));
		assertEquals(string(R.string.silent_mode_on), shadowOf(main).getOptionsMenu().findItem(R.id.menu_silent_mode)
				.getTitle().toString());
		assertEquals(string(R.string.silent_mode_isoff), ShadowToast.getTextOfLatestToast());
		select(main, R.id.menu_silent_mode);
		assertEquals(State.STARTED, shadowOf(game.player).getState());
		assertFalse(prefs().getBoolean("silent_mode", true));
		assertEquals(string(R.string.silent_mode_ison), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuNewGameReshuffleAboutHelpFeedbackAndExit() {
		MainActivity main = play(start().get()).get();
		GameView game = game(main);
		// Scores 10, so the reset to 0 by the new game can be seen.
		game.autoClear();
		select(main, R.id.menu_new_game);
		assertEquals(0, game.Score);
		select(main, R.id.menu_shuaxin);
		// Reshuffling from the menu leaves the Refresh count at 3.
		assertEquals(3, game.Refresh);
		select(main, R.id.menu_about);
		assertEquals(string(R.string.app_name) + "1.2\n" + string(R.string.game_about_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		select(main, R.id.menu_help);
		assertEquals(string(R.string.game_help_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		select(main, R.id.menu_feedback);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.feedback_submit));
		select(main, R.id.menu_exit);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.sure_quit), shadowOf(exit).getMessage().toString());
		click(exit, BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksThroughTheQuitAdWithAdsOnElseTheExitConfirm() {
		remote("on", 0);
		MainActivity main = play(start().get()).get();
		// With ads on, Back shows the quit dialog, which has the sure-quit message and no title;
		// its OK finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quitAd = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.sure_quit), shadowOf(quitAd).getMessage().toString());
		assertEquals("", shadowOf(quitAd).getTitle().toString());
		click(quitAd, BUTTON_POSITIVE);
		assertTrue(main.isFinishing());

		// With ads off, Back asks through a titled exit dialog instead, and Cancel keeps the
		// screen open.
		remote("off", 0);
		main = play(start().get()).get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.alert_dialog_title), shadowOf(exit).getTitle().toString());
		click(exit, BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
	}

	@Test
	public void pauseStopsTheTimerAndLeavingSavesTheToolsForTheNextGame() throws Exception {
		ActivityController<StartActivity> start = start();
		ActivityController<MainActivity> main = play(start.get());
		GameView game = game(main.get());
		game.autoClear();
		// Pausing stops the music, and the timer bar stays full through five idle seconds, so the
		// countdown has stopped too.
		main.pause();
		assertEquals(State.STOPPED, shadowOf(game.player).getState());
		idle(5);
		assertEquals(100, ((SeekBar) main.get().findViewById(R.id.timer)).getProgress());
		// Stopping finishes the screen and saves score 10, two of the three tips and all three
		// reshuffles.
		main.stop();
		assertTrue(main.get().isFinishing());
		assertEquals("10", saved("highest_score"));
		assertEquals("2", saved("help"));
		assertEquals("3", saved("refresh"));
		// Destroying the screen releases the player.
		main.destroy();
		assertEquals(State.END, shadowOf(game.player).getState());
		// A new game started from the same start screen reads the two saved tips.
		ActivityController<MainActivity> next = play(start.get());
		assertEquals(2, game(next.get()).Help);
		assertEquals("2", text(next.get().getWindow(), R.id.text_tip_num));
		// a tip that only equals the highest score is still saved as used
		game(next.get()).autoClear();
		next.pause().stop();
		assertEquals("1", saved("help"));
	}

	@Test
	public void popUpAdShowsAtStartAndAfterALevelWithAdsOn() {
		remote("on", 0);
		MainActivity main = play(start().get()).get();
		// With ads on, the game screen carries one banner and shows one pop-up at the start;
		// ending the level by timeout shows a second one, which stays showing.
		assertEquals(1, StartActivityTest.banners(main.getWindow().getDecorView()));
		assertEquals(1, popUps());
		idle(100);
		assertEquals(2, popUps());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Shown dialogs are counted across the whole test, so with ads off a new game adds none
		// and the count stays at 2.
		remote("off", 0);
		play(start().get());
		assertEquals(2, popUps());
	}

	/** The shown placeholders of the ad stand-in's pop-up. */
	private static int popUps() {
		// Counts the alert dialogs titled AD among all dialogs shown during the test.
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && "AD".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				count++;
		return count;
	}
}
