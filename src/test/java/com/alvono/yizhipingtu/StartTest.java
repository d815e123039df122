/*
 * Drives a first launch under Robolectric. It resolves the launcher activity from the package
 * manager, checks that it is the welcome screen and clicks start. It then builds the catalog
 * activity from the intent that click fired. The catalog must list 24 pictures, each with three
 * gray stars, and must leave an index file and 24 step records in the cache.
 */
package com.alvono.yizhipingtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.XmlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Start: the launcher from the manifest, its start button, and the catalog of a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensCatalogOfBuiltInPictures() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is looked up from the manifest rather than named, so this fails if the
		// manifest's launcher entry changes.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(WelcomeActivity.class, welcome.getClass());

		welcome.findViewById(R.id.btn_start).performClick();
		// Robolectric only records the started intent, so the catalog activity must be built from
		// it by hand below.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView grid = main.findViewById(R.id.gv_catelog);
		assertEquals(24, grid.getAdapter().getCount());
		for (int i = 0; i < 24; i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			LinearLayout stars = grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_star);
			assertEquals(3, stars.getChildCount());
			for (int s = 0; s < 3; s++) {
				ImageView star = (ImageView) stars.getChildAt(s);
				// Drawables are compared by the resource they were created from.
				assertEquals(R.drawable.ic_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
			}
		}
		// The path is joined by plain concatenation, so getCacheDir must return a path ending in a
		// separator.
		assertTrue(new File(SDCardHelper.getCacheDir(main.getPackageName()) + "index.xml").exists());
		assertEquals(24, XmlUtils.getAllStep(main.getPackageName()).size());
	}
}
