/*
 * Robolectric tests of the own-picture flow: the source dialog, the camera or gallery request, the
 * crop request, saving to the cache and index, rebuilding a lost thumbnail, and playing the
 * picture. A stub media provider is registered under MediaStore.AUTHORITY so the camera intent can
 * get a content Uri. Activity results are fed back with receiveResult, and waitUntil runs what
 * worker threads post to the main looper.
 */
package com.alvono.yizhipingtu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alvono.yizhipingtu.images.AsyncImageLoader;
import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.XmlUtils;
import com.alvono.yizhipingtu.util.Step;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Own picture: camera or gallery, crop, save, and the catalog shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnPictureTest {
	MainActivity main;
	String dir;

	/**
	 * The phone's media store, as far as a camera intent needs it: the platform scans the file
	 * that a camera is to write and hands the camera its content Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The flow calls no other operation, so each one returns null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startCatalog() {
		// Registered before the catalog starts, so the camera click resolves to this stub.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dir = SDCardHelper.getCacheDir(main.getPackageName());
	}

	static void jpeg(String path) {
		// The size yields a 120 / 5 = 24 pixel thumbnail. The magenta lets the game test show that
		// this picture is the one played.
		Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.MAGENTA);
		ImageUtils.saveBitmap(bmp, new File(path));
	}

	/** Lets the main looper run until done holds, as a worker thread posts back to it. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 seconds. On timeout it returns quietly and the
		// assertions that follow report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks the camera image and one button of its dialog. */
	IntentForResult choose(int button) {
		main.findViewById(R.id.iv_camera).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.photo_tip), shadowOf(dlg).getMessage());
		dlg.getButton(button).performClick();
		// Runs posted work so the started activity gets recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void galleryPictureIsCroppedSavedAndShown() throws Exception {
		IntentForResult pick = choose(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(8194, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Uses "../" to put the photo outside the cache directory.
		File photo = new File(dir + "../photo.jpg");
		jpeg(photo.getPath());
		// The gallery result carries the photo's file Uri. The catalog then asks to crop it into
		// tmp.jpg in the cache directory.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8195, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(dir + "tmp.jpg").getPath(), output.getPath());
		// No cropper runs, so the test writes the crop output itself.
		jpeg(output.getPath());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		GridView grid = main.findViewById(R.id.gv_catelog);
		// Saving runs on a worker thread, so the test waits for the 25th row.
		waitUntil(() -> grid.getCount() >= 25);
		assertEquals(25, grid.getCount());
		Step own = XmlUtils.getAllStep(main.getPackageName()).get(24);
		assertTrue(own.isCustom());
		assertEquals(0, own.getDifficult());
		assertEquals("s_" + own.getImgName(), own.getThumbImgName());
		assertTrue(new File(dir + own.getImgName()).exists());
		// the thumbnail is a fifth of the picture, and a lost one is made again from the picture
		File thumb = new File(dir + own.getThumbImgName());
		// A fifth of the 120-pixel picture is 24 pixels.
		assertEquals(24, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
		thumb.delete();
		boolean[] loaded = new boolean[1];
		// With the thumbnail deleted, the loader rebuilds it from the full picture; the callback
		// only flags that it is done.
		new AsyncImageLoader(main).loadBitmap(own, (bitmap, name) -> loaded[0] = true);
		waitUntil(() -> loaded[0]);
		assertEquals(24, BitmapFactory.decodeFile(thumb.getPath()).getWidth());

		// it plays like a built-in picture
		GameActivity g = GameTest.openGame(main, 24, R.id.btn_easy);
		int pixel = g.resizedBitmap.getPixel(10, 10);
		// JPEG does not keep exact values, so only rough ranges for magenta are checked.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) > 200);
	}

	@Test
	public void cameraPictureGoesToTheCropperAndCancelChangesNothing() {
		IntentForResult camera = choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8193, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera gets a content Uri from the media store as its output.
		assertEquals(MediaStore.AUTHORITY, ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		// A cancelled camera starts nothing. An OK result, even with null data, goes to the crop
		// with camera.jpg in the cache directory.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8195, crop.requestCode);
		assertEquals(Uri.fromFile(new File(dir + "camera.jpg")), crop.intent.getData());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// A cancelled crop leaves the 24 built-in steps unchanged.
		assertEquals(24, XmlUtils.getAllStep(main.getPackageName()).size());

		// The negative button starts no activity.
		assertNull(choose(AlertDialog.BUTTON_NEGATIVE));
	}
}
