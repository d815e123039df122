/*
 * Robolectric tests of GameActivity, reaching into its fields: the boxes grid, the board image,
 * the buttons and flags. Native graphics mode gives bitmaps real pixels for the colour and
 * rotation checks. The boxes array is indexed [column][row]; tap turns a cell into its pixel
 * centre. cellOf and emptyCell search the board. solveByExchange and turnUpright finish a board in
 * exchange mode, and stars counts a catalog row's star icons.
 */
package com.alvono.yizhipingtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.XmlUtils;
import com.alvono.yizhipingtu.util.Box;
import com.alvono.yizhipingtu.util.Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Playing a puzzle: difficulty choice, sliding, pause, win and stars, exchange, crazy, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * Runs the work that dialogs and reloads post to the main looper.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a picture of the catalog and a level of AlertDifficult; returns the game it opens. */
	static GameActivity openGame(MainActivity main, int position, int levelButton) {
		GridView grid = main.findViewById(R.id.gv_catelog);
		grid.performItemClick(null, position, position);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.findViewById(levelButton).isEnabled());
		dlg.findViewById(levelButton).performClick();
		Intent game = shadowOf(main).getNextStartedActivity();
		// setup runs the whole create, start and resume cycle, so the views have been laid out.
		return Robolectric.buildActivity(GameActivity.class, game).setup().get();
	}

	/** Opens a game as the catalog does, after the catalog, which loads the sounds. */
	static GameActivity openGame(Step step, int selectDifficult) {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		i.putExtra("step", step);
		i.putExtra("selectDifficult", selectDifficult);
		// Uses the same extras as the catalog's own launch.
		return Robolectric.buildActivity(GameActivity.class, i).setup().get();
	}

	static void tap(GameActivity g, int x, int y) {
		// Taps the centre of cell (x, y). With imgWPerSize 100, column 2 maps to 2 * 100 + 50 =
		// 250. Only ACTION_DOWN is sent, which is enough for the game to act.
		g.ivMain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				x * g.imgWPerSize + g.imgWPerSize / 2f, y * g.imgHPerSize + g.imgHPerSize / 2f, 0));
	}

	/** The cell where the piece whose home is (x, y) now sits. */
	static int[] cellOf(GameActivity g, int x, int y) {
		// Linear search of all size × size cells; returns null if no piece has that home.
		for (int a = 0; a < g.size; a++) {
			for (int b = 0; b < g.size; b++) {
				if (g.boxes[a][b].getX() == x && g.boxes[a][b].getY() == y) {
					return new int[] { a, b };
				}
			}
		}
		return null;
	}

	/** In exchange mode, swaps every tile into its home cell. */
	static void solveByExchange(GameActivity g) {
		// Home cells are walked in order. A misplaced piece is swapped in by tapping its home and
		// then its current cell. Cells done earlier already hold their own pieces, so c is never
		// one of them and they stay solved.
		for (int i = 0; i < g.size; i++) {
			for (int j = 0; j < g.size; j++) {
				int[] c = cellOf(g, i, j);
				if (c[0] != i || c[1] != j) {
					tap(g, i, j);
					tap(g, c[0], c[1]);
				}
			}
		}
	}

	/** In exchange mode, turns every piece but the blank upright. */
	static void turnUpright(GameActivity g) {
		for (int i = 0; i < g.size; i++) {
			for (int j = 0; j < g.size; j++) {
				Box box = g.boxes[i][j];
				// Skips upright pieces and the blank piece, whose home is the bottom-right cell.
				// Any other piece is selected, turned right until its count is zero, and then
				// tapped again to deselect it.
				if (box.getRotateType() != 0 && (box.getX() != g.size - 1 || box.getY() != g.size - 1)) {
					tap(g, i, j);
					while (box.getRotateType() != 0) {
						g.btnRotateRight.performClick();
					}
					tap(g, i, j);
				}
			}
		}
	}

	static int[] emptyCell(GameActivity g) {
		for (int i = 0; i < g.size; i++) {
			for (int j = 0; j < g.size; j++) {
				// In exchange mode every piece has a bitmap, so this returns null.
				if (g.boxes[i][j].getBitmap() == null) {
					return new int[] { i, j };
				}
			}
		}
		return null;
	}

	static int[] stars(MainActivity main, int position) {
		GridView grid = main.findViewById(R.id.gv_catelog);
		// Builds a fresh row view and counts its star images by drawable resource. Index 0 counts
		// ic_star and index 1 counts all others, so {1, 2} means one star earned out of three.
		LinearLayout ll = grid.getAdapter().getView(position, null, grid).findViewById(R.id.ll_star);
		int[] count = new int[2];
		for (int i = 0; i < ll.getChildCount(); i++) {
			int res = shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId();
			count[res == R.drawable.ic_star ? 0 : 1]++;
		}
		return count;
	}

	@Test
	public void difficultyChoiceOpensGameWithLevel() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gv_catelog);
		grid.performItemClick(null, 5, 5);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The back button closes the difficulty dialog and starts no game.
		dlg.findViewById(R.id.btn_back).performClick();
		assertFalse(dlg.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		GameActivity g = openGame(main, 5, R.id.btn_easy);
		// The easy button gives level 1.
		assertEquals(1, g.selectDifficult);
		assertEquals("p5.jpg", g.step.getImgName());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// the picture is fitted to the board's width
		assertEquals(g.ivMain.getWidth(), g.resizedBitmap.getWidth());

		// a wide own picture is fitted by its height, so the board can be cut from it
		ImageUtils.saveBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888),
				new File(SDCardHelper.getCacheDir(g.getPackageName()) + "wide.jpg"));
		// A 300x200 own picture is wider than tall, so after the start its resized height is
		// newHeight.
		g = openGame(new Step("wide.jpg", "s_wide.jpg", 0, true), 1);
		g.ivStartGame.performClick();
		assertEquals(g.newHeight, g.resizedBitmap.getHeight());
		assertTrue(g.isStart);
	}

	@Test
	public void difficultyRuleEnablesLevelsUpToTheSavedOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.btn_easy, R.id.btn_normal, R.id.btn_hard, R.id.btn_crazy };
		// Button b, from easy 0 to crazy 3, is on when b ≤ the saved difficulty or the difficulty
		// is 3 or more. Saved 1 enables easy and normal; saved 3 or 4 enables all four.
		for (int difficult = 0; difficult <= 4; difficult++) {
			// No listener is needed, since no level button is clicked.
			new AlertDifficult(main, difficult, null).show();
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			for (int b = 0; b < 4; b++) {
				assertEquals("difficult " + difficult + " button " + b, b <= difficult || difficult >= 3,
						dlg.findViewById(buttons[b]).isEnabled());
			}
		}
	}

	@Test
	public void slidingMovesOnlyTilesBesideTheEmptyCellAndPauses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GameActivity g = openGame(main, 0, R.id.btn_easy);
		g.ivStartGame.performClick();
		// The easy level gives a 3x3 board. The empty cell holds the piece whose home is the
		// bottom-right cell (2, 2).
		assertEquals(3, g.boxes.length);
		int[] e = emptyCell(g);
		assertEquals(2, g.boxes[e[0]][e[1]].getX());
		assertEquals(2, g.boxes[e[0]][e[1]].getY());

		// Picks the empty cell's horizontal neighbour: the left one if there is one, otherwise the
		// right one. Tapping it slides it in and counts one move.
		int nx = e[0] > 0 ? e[0] - 1 : e[0] + 1;
		Box moving = g.boxes[nx][e[1]];
		tap(g, nx, e[1]);
		assertSame(moving, g.boxes[e[0]][e[1]]);
		assertEquals(g.getString(R.string.move_count) + 1, g.tv_xy.getText().toString());

		// the empty cell is now (nx, e[1]); a tile beside it only by a corner does not move
		int fy = e[1] > 0 ? e[1] - 1 : e[1] + 1;
		// The empty cell is now (nx, e[1]), so (e[0], fy) differs from it in both coordinates; its
		// tap is ignored and the count stays at 1.
		Box far = g.boxes[e[0]][fy];
		tap(g, e[0], fy);
		assertSame(far, g.boxes[e[0]][fy]);
		assertEquals(g.getString(R.string.move_count) + 1, g.tv_xy.getText().toString());

		// A second start click pauses the game: the whole picture shows and taps are ignored. A
		// third click resumes, and the tap slides the piece back, so the count reaches 2.
		g.ivStartGame.performClick();
		assertSame(g.resizedBitmap, ((BitmapDrawable) g.ivMain.getDrawable()).getBitmap());
		tap(g, e[0], e[1]);
		assertSame(moving, g.boxes[e[0]][e[1]]);

		g.ivStartGame.performClick();
		tap(g, e[0], e[1]);
		assertSame(moving, g.boxes[nx][e[1]]);
		assertEquals(g.getString(R.string.move_count) + 2, g.tv_xy.getText().toString());
	}

	@Test
	public void winSavesStarsAndUnlocksTheNextLevel() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		GameActivity g = openGame(main, 3, R.id.btn_easy);
		// The catalog is stopped while the game runs and restarted afterwards, to check that it
		// reloads the stars.
		controller.pause().stop();
		g.ivStartGame.performClick();
		// Exchange mode lets solveByExchange finish with any swaps. The easy level turns no tiles.
		g.ivMode.performClick();
		solveByExchange(g);

		assertEquals(g.getString(R.string.win), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, g.ivWin.getVisibility());
		assertFalse(g.ivStartGame.isEnabled());
		// Winning easy on a picture at difficulty 0 saves 1.
		assertEquals(1, XmlUtils.getAllStep(g.getPackageName()).get(3).getDifficult());
		g.ivWin.performClick();
		assertTrue(g.isFinishing());

		controller.restart().resume();
		idle();
		// One star earned and two empty; after that normal is enabled but hard is not.
		assertTrue(Arrays.equals(new int[] { 1, 2 }, stars(main, 3)));
		openGame(main, 3, R.id.btn_normal);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_hard).isEnabled());
	}

	@Test
	public void saveRuleOfVerifyWinned() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// stored difficulty, chosen level, difficulty saved after the win
		int[][] cases = { { 0, 1, 1 }, { 0, 2, 0 }, { 3, 1, 3 }, { 4, 4, 4 }, { 5, 1, 5 } };
		for (int[] c : cases) {
			Step step = new Step("p7.jpg", "sp7.jpg", c[0], false);
			// The index file is deleted before init, so each case starts from a one-step index
			// holding c[0]; p7 is then at position 0.
			new File(SDCardHelper.getCacheDir(pkg) + "index.xml").delete();
			XmlUtils.init(Arrays.asList(step), pkg);
			GameActivity g = openGame(step, c[1]);
			g.ivStartGame.performClick();
			g.ivMode.performClick();
			// Needed for the crazy case, where tiles start turned; a win needs every piece
			// upright.
			turnUpright(g);
			solveByExchange(g);
			assertTrue(g.isComplete);
			assertEquals(Arrays.toString(c), c[2], XmlUtils.getAllStep(pkg).get(0).getDifficult());
		}
	}

	@Test
	public void exchangeModeSwapsAnyTwoTilesAndOutlinesTheFirst() {
		// Level 2 gives a 4x4 board, with the blank piece's home at (3, 3).
		GameActivity g = openGame(new Step("p2.jpg", "sp2.jpg", 1, false), 2);
		g.ivStartGame.performClick();
		g.ivMode.performClick();
		// Exchange mode shows the red icon and the mode1 toast, and gives the blank piece its
		// picture, so no cell is empty.
		assertEquals(R.drawable.round_red_btn, shadowOf(g.ivMode.getDrawable()).getCreatedFromResId());
		assertEquals(g.getString(R.string.mode1), ShadowToast.getTextOfLatestToast());
		assertNull(emptyCell(g));

		Box first = g.boxes[0][0];
		Box second = g.boxes[3][2];
		// The first tap selects the tile and outlines it. The pixel checked lies on the outline,
		// at x = 3, halfway down cell (0, 0).
		tap(g, 0, 0);
		Bitmap board = ((BitmapDrawable) g.ivMain.getDrawable()).getBitmap();
		assertEquals(0xFFFF6B23, board.getPixel(3, g.imgHPerSize / 2));
		tap(g, 3, 2);
		assertSame(first, g.boxes[3][2]);
		assertSame(second, g.boxes[0][0]);

		// the blank piece (home (3,3)) swaps with a tile beside it
		int[] blank = cellOf(g, 3, 3);
		// The blank piece swaps like any tile; here it goes to a horizontal neighbour.
		int nx = blank[0] > 0 ? blank[0] - 1 : blank[0] + 1;
		int ey = blank[1];
		Box swapped = g.boxes[nx][ey];
		Bitmap own = swapped.getBitmap();
		tap(g, blank[0], ey);
		tap(g, nx, ey);

		// Back in sliding mode the icon turns blue and the toast is mode2. Only the blank piece
		// loses its bitmap; the tile it swapped with keeps its own.
		g.ivMode.performClick();
		assertEquals(R.drawable.round_blue_btn, shadowOf(g.ivMode.getDrawable()).getCreatedFromResId());
		assertEquals(g.getString(R.string.mode2), ShadowToast.getTextOfLatestToast());
		// only the blank piece, now at (nx, ey), is left without a picture
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				assertEquals(i == nx && j == ey, g.boxes[i][j].getBitmap() == null);
			}
		}
		assertSame(own, swapped.getBitmap());
	}

	@Test
	public void crazyLevelTurnsTilesAndTheSelectedOneCanBeRotated() {
		// Level 4 gives a 5x5 board with turned tiles. Exchange mode was picked before the start,
		// so no cell is empty.
		GameActivity g = openGame(new Step("p4.jpg", "sp4.jpg", 3, false), 4);
		// exchange mode chosen before the start shows the blank piece too
		g.ivMode.performClick();
		g.ivStartGame.performClick();
		assertEquals(5, g.boxes.length);
		assertNull(emptyCell(g));
		boolean turned = false;
		for (Box[] column : g.boxes) {
			for (Box box : column) {
				turned |= box.getRotateType() != 0;
			}
		}
		assertTrue(turned);

		// The rotate buttons stay hidden until a tile is selected.
		assertEquals(View.GONE, g.btnRotateRight.getVisibility());
		int[] blank = cellOf(g, 4, 4);
		tap(g, blank[0], blank[1]);
		assertEquals(View.VISIBLE, g.btnRotateLeft.getVisibility());
		assertEquals(View.VISIBLE, g.btnRotateRight.getVisibility());
		Box box = g.boxes[blank[0]][blank[1]];
		int type = box.getRotateType();
		Bitmap before = box.getBitmap();
		g.btnRotateRight.performClick();
		assertEquals((type + 1) % 4, box.getRotateType());
		assertNotSame(before, box.getBitmap());
		// A right turn is clockwise: the old bottom-left pixel becomes the new top-left.
		assertEquals(before.getPixel(0, before.getHeight() - 1), box.getBitmap().getPixel(0, 0));
		g.btnRotateLeft.performClick();
		// Compared modulo 4, since a left turn may take the count below zero; (-1 + 4) % 4 is 3.
		assertEquals(type % 4, (box.getRotateType() + 4) % 4);
		// Tapping the selected tile again deselects it.
		tap(g, blank[0], blank[1]);

		// every piece at home is not yet a win while some are turned
		solveByExchange(g);
		// Every piece is home, but some are still turned, so the game is not complete.
		assertFalse(g.isComplete);
		turnUpright(g);
		assertTrue(g.isComplete);
	}

	@Test
	public void leavingAsksOnlyOnceStarted() {
		Step step = new Step("p1.jpg", "sp1.jpg", 0, false);
		GameActivity g = openGame(step, 1);
		// Before the start, the back button and the back key both finish at once.
		g.btnBack.performClick();
		assertTrue(g.isFinishing());
		g = openGame(step, 1);
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(g.isFinishing());

		g = openGame(step, 1);
		g.ivStartGame.performClick();
		// After the start, both ask with the back_dlg_title dialog. Negative keeps the game open,
		// positive finishes it.
		g.btnBack.performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(g.getString(R.string.back_dlg_title), shadowOf(dlg).getTitle());
		dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(g.isFinishing());
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(g.getString(R.string.back_dlg_title), shadowOf(dlg).getTitle());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(g.isFinishing());
	}
}
