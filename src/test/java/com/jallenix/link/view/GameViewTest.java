/*
 * Tests the board through real taps on a fresh game. A helper lays out tiles from text rows, and
 * taps turn board cells into screen pixels through the view's cell size and offsets. The tests
 * check which pairs clear, the score, the countdown bar, tips, reshuffles and themes.
 */
package com.jallenix.link.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jallenix.link.LinkTestBase;
import com.jallenix.link.MainActivity;
import com.jallenix.link.R;

public class GameViewTest extends LinkTestBase {
	private MainActivity main;
	private GameView game;

	@Before
	public void play() {
		main = play(start().get()).get();
		game = main.findViewById(R.id.game_view);
	}

	/** Lays out the top rows, a letter an image and '.' empty; all else is wall ('#', one image). */
	private void board(String... rows) {
		// The strings fill the rows from the top, with column x read at index x - 1; the ring is
		// left untouched, so it stays empty.
		for (int x = 1; x <= 8; x++)
			for (int y = 1; y <= 9; y++) {
				char c = y <= rows.length ? rows[y - 1].charAt(x - 1) : '#';
				// '#' gets image 18, the same value 'R' would give, so all walls share one image.
				game.map[x][y] = c == '.' ? 0 : c == '#' ? 18 : c - 'A' + 1;
			}
	}

	private void tap(int x, int y) {
		// Presses the centre of cell (x, y): with size 48 and left 0, x 2 falls at pixel 120.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				game.left + (x + 0.5f) * game.size, game.top + (y + 0.5f) * game.size, 0));
	}

	/** Taps both tiles; whether they cleared. */
	private boolean joins(int x1, int y1, int x2, int y2) {
		tap(x1, y1);
		tap(x2, y2);
		// Both cells read zero only if the second tap cleared the pair.
		return game.map[x1][y1] == 0 && game.map[x2][y2] == 0;
	}

	private int tiles() {
		int count = 0;
		// Counts every non-empty cell; the ring is included but always empty.
		for (int[] column : game.map)
			for (int cell : column)
				count += cell > 0 ? 1 : 0;
		return count;
	}

	@Test
	public void tappedPairClearsAndScoresWhileTheBarCountsDown() {
		SeekBar timer = main.findViewById(R.id.timer);
		// A fresh board holds 8 by 9, which is 72 tiles.
		assertEquals(72, tiles());
		assertEquals(game.getTotalTime(), timer.getMax());
		// The bar is disabled, so the player can't drag it.
		assertFalse(timer.isEnabled());
		board("#A.A####");
		// The A tiles at (2,1) and (4,1) join straight across the empty (3,1).
		assertTrue(joins(2, 1, 4, 1));
		assertEquals(10, game.Score);
		idle(1);
		// One idle second is one tick, taking the bar from 100 to 99.
		assertEquals(game.getTotalTime() - 1, timer.getProgress());
	}

	@Test
	public void pathsOfUpToThreeSegmentsThroughEmptyCellsJoin() {
		board("########", "#A.A####");
		assertTrue("straight", joins(2, 2, 4, 2));
		board("########", "#A.#####", "##A#####");
		assertTrue("one turn", joins(2, 2, 3, 3));
		// Two turns: from (2,2) right to (3,2), down to (3,4), then right to (4,4).
		board("########", "#A.#####", "##.#####", "##.A####");
		assertTrue("two turns", joins(2, 2, 4, 4));
		// Both A tiles sit in the top row with walls between them, so the path goes up into the
		// ring, along row 0 and back down.
		board("A######A");
		assertTrue("through the ring", joins(1, 1, 8, 1));
		assertEquals(40, game.Score);
	}

	@Test
	public void otherImagesAndPathsOfThreeTurnsDoNotClear() {
		board("#AB#####");
		assertFalse(joins(2, 1, 3, 1));
		// the wall left selected above is another image than A
		board("########", "#A.#####", "##..####", "###A####");
		assertFalse(joins(2, 2, 4, 4));
		assertEquals(0, game.Score);
	}

	@Test
	public void tipAndRefreshSpendOneUseEachAndStopAtZero() {
		game.Help = 1;
		main.findViewById(R.id.tip_btn).performClick();
		// One tip clears one pair, taking 72 tiles to 70, and the label shows 0 left.
		assertEquals(70, tiles());
		assertEquals("0", ((TextView) main.findViewById(R.id.text_tip_num)).getText().toString());
		// With no tips left, tapping the label clears nothing.
		main.findViewById(R.id.text_tip_num).performClick();
		assertEquals(70, tiles());
		assertEquals(0, game.Help);

		game.Refresh = 1;
		int[][] before = copy(game.map);
		main.findViewById(R.id.refresh_btn).performClick();
		// A reshuffle changes the layout but keeps the same images, compared as sorted lists of
		// cells.
		assertFalse(Arrays.deepEquals(before, game.map));
		assertEquals(sorted(before), sorted(game.map));
		assertEquals(0, game.Refresh);
		before = copy(game.map);
		main.findViewById(R.id.text_refresh_num).performClick();
		assertTrue(Arrays.deepEquals(before, game.map));
		assertEquals(0, game.Refresh);
		// with offers off no points dialog: the newest is still the start screen's spinner
		assertEquals(ProgressDialog.class, ShadowAlertDialog.getLatestAlertDialog().getClass());
	}

	private static int[][] copy(int[][] map) {
		// Each row is cloned, since cloning only the outer array would share its rows with the
		// board.
		int[][] copy = new int[map.length][];
		for (int i = 0; i < map.length; i++)
			copy[i] = map[i].clone();
		return copy;
	}

	private static String sorted(int[][] map) {
		// Flattens and sorts every cell, ring zeros included, so equal strings mean the same
		// images in any places.
		int[] cells = Arrays.stream(map).flatMapToInt(Arrays::stream).sorted().toArray();
		return Arrays.toString(cells);
	}

	@Test
	public void themeFromTheMenuChangesTheTilesAndIsRestoredOnTheNextStart() {
		select(main, R.id.menu_theme_fruit);
		// Each of the 18 icons is decoded from the fruit theme's first id plus its index.
		assertEquals(R.drawable.fruit_1, shadowOf(game.icons[0]).getCreatedFromResId());
		assertEquals(R.drawable.fruit_1 + 17, shadowOf(game.icons[17]).getCreatedFromResId());
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_theme_fruit).isChecked());
		// The preference stores the menu item's id, and a new game reads it back, loading and
		// checking the same theme.
		assertEquals(R.id.menu_theme_fruit, prefs().getInt("theme", 0));

		MainActivity next = play(start().get()).get();
		GameView nextGame = next.findViewById(R.id.game_view);
		assertEquals(R.drawable.fruit_1, shadowOf(nextGame.icons[0]).getCreatedFromResId());
		assertTrue(shadowOf(next).getOptionsMenu().findItem(R.id.menu_theme_fruit).isChecked());
	}
}
