/*
 * Runs one round of the tile-matching game. StartPlay fills the 72 cells with four copies of each
 * of the 18 images, shuffles them and starts a one-second tick that counts leftTime down to a
 * loss. A tap selects a tile, and a second tile that link can join clears the pair through clear,
 * which scores it, shows the path for 300 ms and reports a win when the board is empty. The three
 * listeners must be set before StartPlay, which calls them without null checks. Taps count only in
 * state 0.
 */
package com.jallenix.link.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.jallenix.link.R;

/**
 * The board: COLS x ROWS tiles, in pairs, from the 18 images of the current theme, inside a ring of
 * empty cells. Two tiles with the same image clear when a path of at most three straight segments
 * through empty cells joins them. Ticks and state calls come on the main thread.
 */
public class GameView extends View {
	private static final int COLS = 8;
	private static final int ROWS = 9;
	private static final int TOTAL_TIME = 100;
	private static final int[] SOUNDS = { R.raw.choose, R.raw.disappear1, R.raw.item1, R.raw.item2,
			R.raw.win, R.raw.lose, R.raw.alarm, R.raw.back2new };
	private static final int[][] DIRECTIONS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
	/**
	 * Shared by every GameView: initSound must run before any play, which uses the pool unchecked,
	 * and a second initSound releases the old pool.
	 */
	private static SoundPool soundPool;
	/**
	 * Maps each raw sound id to the id the pool returned when it loaded that sound.
	 */
	private static final SparseIntArray soundIds = new SparseIntArray();

	public int Help = 3;
	public int Refresh = 3;
	// R id of the theme's first tile; its 18 tiles are Theme..Theme+17
	public int Theme = R.drawable.cartoon1;
	public int Score = 0;
	public int Pass = 1;
	public boolean silent_mode = false;
	public boolean is_dialog = false;
	public MediaPlayer player;

	// map[x][y]: 0 empty, else 1 + the tile's image; column and row 0 and the last ones are the ring
	final int[][] map = new int[COLS + 2][ROWS + 2];
	final Bitmap[] icons = new Bitmap[18];
	// cell size and the board's top left corner, in pixels
	int size, left, top;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint();
	private Point selected;
	private List<Point> path;
	private int leftTime;
	/**
	 * 0 while playing, otherwise the last value given to setMode; onTouchEvent ignores taps unless
	 * it is 0.
	 */
	private int state;
	private OnTimerListener timerListener;
	private OnStateListener stateListener;
	private OnToolsChangeListener toolsListener;

	/**
	 * Each run counts down one second and posts itself again while time remains; at 0 it plays the
	 * loss sound and enters state 2, so starting from 100 the loss comes after 100 runs.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			timerListener.onTimer(--leftTime);
			if (leftTime == 10)
				play(R.raw.alarm);
			if (leftTime > 0) {
				handler.postDelayed(this, 1000);
				return;
			}
			play(R.raw.lose);
			setMode(2);
		}
	};

	private final Runnable hidePath = new Runnable() {
		public void run() {
			path = null;
			invalidate();
		}
	};

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		player = MediaPlayer.create(context, R.raw.bg);
		player.setLooping(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public static void initSound(Context context) {
		if (soundPool != null)
			soundPool.release();
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		for (int raw : SOUNDS)
			soundIds.put(raw, soundPool.load(context, raw, 1));
	}

	private void play(int raw) {
		if (!silent_mode)
			soundPool.play(soundIds.get(raw), 1, 1, 0, 0, 1);
	}

	public void setOnTimerListener(OnTimerListener listener) {
		timerListener = listener;
	}

	public void setOnStateListener(OnStateListener listener) {
		stateListener = listener;
	}

	public void setOnToolsChangedListener(OnToolsChangeListener listener) {
		toolsListener = listener;
	}

	/** A new board at full time; next keeps the score and goes up a level, else level 1 and score 0. */
	public void StartPlay(boolean next) {
		Pass = next ? Pass + 1 : 1;
		if (!next)
			Score = 0;
		is_dialog = false;
		state = 0;
		// Cell k = (x-1)*ROWS + y-1 runs from 0 to 71 and gets image k mod 18, plus one, so each
		// image appears exactly four times: (1,1) and (3,1) are k 0 and 18 and both get 1.
		// change() then shuffles them.
		for (int x = 1; x <= COLS; x++)
			for (int y = 1; y <= ROWS; y++)
				map[x][y] = 1 + ((x - 1) * ROWS + y - 1) % icons.length;
		change();
		leftTime = getTotalTime();
		timerListener.onTimer(leftTime);
		toolsListener.onTipChanged(Help);
		toolsListener.onRefreshChanged(Refresh);
		// Removing any pending tick first keeps a single countdown running when a new board starts
		// in the middle of a round.
		stopTimer();
		handler.postDelayed(tick, 1000);
		play(R.raw.back2new);
		if (!silent_mode)
			player.start();
	}

	/** 1 won, 2 lost, 3 paused, 5 ended. */
	public void setMode(int mode) {
		// The state listener hears every change, including the win from clear and the loss from
		// tick.
		state = mode;
		stateListener.OnStateChanged(mode);
	}

	public void PausePlay() {
		setMode(3);
	}

	public void RestartPlay() {
		// The countdown resumes one second later from the leftTime reached before the pause, and
		// state 0 lets taps count again.
		state = 0;
		handler.postDelayed(tick, 1000);
		if (!silent_mode) {
			try {
				// pausing stopped the player
				player.prepare();
			} catch (Exception e) {
			}
			player.start();
		}
	}

	public void stopTimer() {
		handler.removeCallbacks(tick);
	}

	public int getTotalTime() {
		return TOTAL_TIME;
	}

	public int getTipNum() {
		return Help;
	}

	public int getRefreshNum() {
		return Refresh;
	}

	public void LoadTheme() {
		// Must run before onDraw draws any tile, because the icons start out null.
		for (int i = 0; i < icons.length; i++)
			icons[i] = BitmapFactory.decodeResource(getResources(), Theme + i);
	}

	/** Reshuffles the tiles left over the cells they hold. */
	public void change() {
		// Only occupied cells are refilled, so empty cells stay empty and each image keeps its
		// count; the new layout may still have no joinable pair.
		List<Point> tiles = tiles();
		List<Integer> images = new ArrayList<Integer>();
		for (Point p : tiles)
			images.add(map[p.x][p.y]);
		Collections.shuffle(images);
		for (int i = 0; i < tiles.size(); i++)
			map[tiles.get(i).x][tiles.get(i).y] = images.get(i);
		selected = null;
		invalidate();
	}

	/** Clears one joinable pair for one Help. */
	public void autoClear() {
		if (Help == 0)
			return;
		List<Point> tiles = tiles();
		// Pairs are tried in tiles() order, column by column, and the first pair link joins is
		// cleared; if no pair is joinable, no Help is spent and the board stays as it is.
		for (int i = 0; i < tiles.size(); i++)
			for (int j = i + 1; j < tiles.size(); j++) {
				List<Point> link = link(tiles.get(i), tiles.get(j));
				if (link != null) {
					toolsListener.onTipChanged(--Help);
					play(R.raw.item1);
					clear(link);
					return;
				}
			}
	}

	/** Reshuffles the board for one Refresh. */
	public void refreshChange() {
		// At zero nothing happens; otherwise the count drops and is reported before the reshuffle.
		if (Refresh == 0)
			return;
		toolsListener.onRefreshChanged(--Refresh);
		play(R.raw.item2);
		change();
	}

	private List<Point> tiles() {
		List<Point> tiles = new ArrayList<Point>();
		// Only occupied inner cells are listed, column by column from x 1, so the ring never
		// appears.
		for (int x = 1; x <= COLS; x++)
			for (int y = 1; y <= ROWS; y++)
				if (map[x][y] > 0)
					tiles.add(new Point(x, y));
		return tiles;
	}

	/** The corners of a path of at most three straight segments from a to b, or null. */
	private List<Point> link(Point a, Point b) {
		// Different images never join. For equal images, a path of at most two segments from a
		// itself is tried first.
		if (map[a.x][a.y] != map[b.x][b.y])
			return null;
		List<Point> found = corner(a, b);
		if (found != null)
			return found;
		// the first segment runs from a through empty cells to c; c to b takes at most two
		for (int[] d : DIRECTIONS)
			for (Point c = new Point(a.x + d[0], a.y + d[1]); c.x >= 0 && c.y >= 0 && c.x <= COLS + 1
					&& c.y <= ROWS + 1 && map[c.x][c.y] == 0; c = new Point(c.x + d[0], c.y + d[1])) {
				// c walks from a in each direction while it is inside the ringed grid and empty,
				// so paths may pass through the ring. In the two-turn test, a (2,2) going right
				// gives c (3,2), corner(c, b) returns [(3,2),(3,4),(4,4)], and a is added in
				// front.
				found = corner(c, b);
				if (found != null) {
					found.add(0, a);
					return found;
				}
			}
		return null;
	}

	/** A path from c to b with at most one turn, or null. */
	private List<Point> corner(Point c, Point b) {
		if (line(c, b))
			return new ArrayList<Point>(Arrays.asList(c, b));
		// e is one of the two cells that share a column with one end and a row with the other; it
		// must be empty, so a tile can never serve as the corner.
		for (Point e : new Point[] { new Point(c.x, b.y), new Point(b.x, c.y) })
			if (map[e.x][e.y] == 0 && line(c, e) && line(e, b))
				return new ArrayList<Point>(Arrays.asList(c, e, b));
		return null;
	}

	/** Whether p and q share a row or column with only empty cells between them. */
	private boolean line(Point p, Point q) {
		// Only the cells strictly between p and q are checked, so both ends may hold tiles,
		// adjacent cells always pass, and p equal to q passes at once.
		if (p.x != q.x && p.y != q.y)
			return false;
		int dx = Integer.signum(q.x - p.x), dy = Integer.signum(q.y - p.y);
		for (int x = p.x + dx, y = p.y + dy; x != q.x || y != q.y; x += dx, y += dy)
			if (map[x][y] != 0)
				return false;
		return true;
	}

	private void clear(List<Point> link) {
		// The first and last corners are the two tiles; any corners between them are empty cells
		// and stay empty.
		Point a = link.get(0), b = link.get(link.size() - 1);
		map[a.x][a.y] = 0;
		map[b.x][b.y] = 0;
		selected = null;
		path = link;
		// Each pair is worth 10, so a full board of 36 pairs gives 360.
		Score += 10;
		play(R.raw.disappear1);
		invalidate();
		// Removing the pending hide first gives the newest path its full 300 ms.
		handler.removeCallbacks(hidePath);
		handler.postDelayed(hidePath, 300);
		// An empty board stops the countdown before the win is reported, so tick can't report a
		// loss afterwards.
		if (tiles().isEmpty()) {
			stopTimer();
			play(R.raw.win);
			setMode(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press counts, and only while state is 0; every event is consumed either way.
		if (event.getAction() != MotionEvent.ACTION_DOWN || state != 0)
			return true;
		// Pixels map to cells by offset and cell size: with size 48, left 0 and top 136, a press
		// at (100, 250) is cell (2, 2).
		Point p = new Point((int) ((event.getX() - left) / size), (int) ((event.getY() - top) / size));
		if (p.x < 1 || p.y < 1 || p.x > COLS || p.y > ROWS || map[p.x][p.y] == 0)
			return true;
		// Tapping the selected tile again, or any tile while none is selected, only selects it; a
		// second tile that can't be joined becomes the new selection.
		List<Point> link = selected == null || selected.equals(p) ? null : link(selected, p);
		if (link == null) {
			selected = p;
			play(R.raw.choose);
			invalidate();
		} else {
			clear(link);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The board is drawn with its ring, COLS+2 by ROWS+2 square cells, and centred: w 480 and
		// h 800 give size min(48, 72) = 48, left 0 and top (800 - 528) / 2 = 136.
		size = Math.min(w / (COLS + 2), h / (ROWS + 2));
		left = (w - size * (COLS + 2)) / 2;
		top = (h - size * (ROWS + 2)) / 2;
	}

	private Rect cell(Point p) {
		return new Rect(left + p.x * size, top + p.y * size, left + (p.x + 1) * size, top + (p.y + 1) * size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each tile is scaled into its cell; the selection gets a red outline, and the cleared
		// path gets yellow lines from centre to centre through its corners.
		for (Point p : tiles())
			canvas.drawBitmap(icons[map[p.x][p.y] - 1], null, cell(p), null);
		if (selected != null) {
			paint.setColor(Color.RED);
			canvas.drawRect(cell(selected), paint);
		}
		if (path != null) {
			paint.setColor(Color.YELLOW);
			Rect from = cell(path.get(0));
			for (int i = 1; i < path.size(); i++) {
				Rect to = cell(path.get(i));
				canvas.drawLine(from.centerX(), from.centerY(), to.centerX(), to.centerY(), paint);
				from = to;
			}
		}
	}
}
