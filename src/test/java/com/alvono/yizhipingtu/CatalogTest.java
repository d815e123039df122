/*
 * Robolectric tests of the catalog screen. Each test builds a fresh MainActivity and reads the
 * cache directory. The helpers save an own picture and its index entry the way the generator
 * would, open the popup menu, fire a long press and click dialog buttons. Each check then looks
 * both at the grid and at the index that XmlUtils reads back.
 */
package com.alvono.yizhipingtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.XmlUtils;
import com.alvono.yizhipingtu.util.Step;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/** The catalog's actions: menu, long-press, missing own picture, home and exit. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * Kept so tests can pause and resume the catalog, which makes it reread the index.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;
	GridView grid;
	String dir;

	@Before
	public void startCatalog() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		grid = main.findViewById(R.id.gv_catelog);
		// Paths are built by plain concatenation, dir + name.
		dir = SDCardHelper.getCacheDir(main.getPackageName());
	}

	/** Saves an own picture as GenImgThread does, then comes back to the catalog. */
	Step ownPicture(String name, int difficult) {
		// Only the files' existence matters, so a blank 60x60 bitmap is enough.
		Bitmap bmp = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// Saves both the full picture and its "s_" thumbnail, matching the two names given to
		// Step.
		for (String file : new String[] { name, "s_" + name }) {
			ImageUtils.saveBitmap(bmp, new File(dir + file));
		}
		Step step = new Step(name, "s_" + name, difficult, true);
		XmlUtils.insertNewStep(step, main.getPackageName());
		// After this resume the tests expect the new row at position 24, after the 24 built-in
		// pictures.
		controller.pause().resume();
		return step;
	}

	List<Step> index() {
		return XmlUtils.getAllStep(main.getPackageName());
	}

	ListView openMenu() {
		main.findViewById(R.id.iv_more).performClick();
		// Checking isShowing makes sure the click really opened this popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	AlertDialog longPress(int position) {
		// Calls the grid's listener directly with a null view and an id equal to the position.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dlg, int button) {
		dlg.getButton(button).performClick();
		// Dialog clicks may post work to the main looper; idling runs it before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuResetAsksThenRebuildsTheCatalog() {
		ownPicture("1.jpg", 2);
		// Gives built-in p1 stars, so the reset has something to clear.
		XmlUtils.updateStep(new Step("p1.jpg", "sp1.jpg", 2, false), main.getPackageName());
		assertEquals(25, grid.getCount());

		ListView menu = openMenu();
		// Three rows, in this order: reset at 0, more games at 1, rate at 2.
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.reset_tip), shadowOf(dlg).getTitle());
		// Cancelling leaves the index at 25 entries.
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(25, index().size());

		openMenu().performItemClick(null, 0, 0);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Confirming removes the own picture's row and its file, closes the progress dialog and
		// leaves all 24 steps at difficulty 0 and not custom.
		assertEquals(24, grid.getCount());
		assertFalse(main.progressDialog.isShowing());
		assertFalse(new File(dir + "1.jpg").exists());
		assertEquals(24, index().size());
		for (Step step : index()) {
			assertEquals(0, step.getDifficult());
			assertFalse(step.isCustom());
		}
	}

	@Test
	public void menuMoreGamesDoesNothingAndRateOpensTheMarket() {
		// More games starts nothing and shows no dialog.
		openMenu().performItemClick(null, 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		openMenu().performItemClick(null, 2, 2);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

		// with no market app the catalog logs and stays
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, starting an intent that no activity resolves throws. The
		// catalog must catch this, log under tag "MainActivity" and stay open.
		openMenu().performItemClick(null, 2, 2);
		assertEquals("Android Market is not installed", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
		assertFalse(main.isFinishing());
	}

	@Test
	public void longPressBuiltInPictureClearsItsStars() {
		// Built-in picture n sits at position n, so p2.jpg is row 2.
		XmlUtils.updateStep(new Step("p2.jpg", "sp2.jpg", 2, false), main.getPackageName());
		controller.pause().resume();
		AlertDialog dlg = longPress(2);
		assertEquals(main.getString(R.string.remove_inner), shadowOf(dlg).getMessage());
		// Cancelling keeps the 2 stars; confirming clears them in the index and in the adapter,
		// and removes no row.
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, index().get(2).getDifficult());

		click(longPress(2), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, index().get(2).getDifficult());
		assertEquals(0, ((Step) grid.getAdapter().getItem(2)).getDifficult());
		assertEquals(24, index().size());
	}

	@Test
	public void longPressOwnPictureRemovesOrClearsIt() {
		ownPicture("1.jpg", 2);
		// The own picture is appended after the 24 built-in ones, at position 24.
		AlertDialog dlg = longPress(24);
		assertEquals(main.getString(R.string.option_tip), shadowOf(dlg).getMessage());
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, index().get(24).getDifficult());

		// Neutral clears the stars but keeps the picture. Positive removes the row, the picture
		// and its thumbnail.
		click(longPress(24), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, index().get(24).getDifficult());

		click(longPress(24), AlertDialog.BUTTON_POSITIVE);
		assertEquals(24, index().size());
		assertEquals(24, grid.getCount());
		assertFalse(new File(dir + "1.jpg").exists());
		assertFalse(new File(dir + "s_1.jpg").exists());
	}

	@Test
	public void ownPictureWithoutItsImageShowsTheError() {
		ownPicture("1.jpg", 0);
		// The thumbnail stays, but the full picture is gone. The click then shows error0 instead
		// of the difficulty dialog and starts no game.
		new File(dir + "1.jpg").delete();
		grid.performItemClick(null, 24, 24);
		assertEquals(main.getString(R.string.error0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeButtonOpensTheWelcomeScreen() {
		// Home opens the welcome screen with the slide animation that WelcomeActivity also uses,
		// and finishes the catalog.
		main.findViewById(R.id.btn_home).performClick();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.view_move_left_show, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		// Only the key-down event is sent; the exit dialog appears on it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The exit dialog uses the launcher icon. Negative keeps the catalog open, positive
		// finishes it.
		assertEquals(R.drawable.ic_launcher, shadowOf(dlg).getIconId());
		click(dlg, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
