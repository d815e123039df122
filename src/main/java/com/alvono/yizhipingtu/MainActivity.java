/*
 * Shows the home grid of puzzle pictures, each a Step with an image, a thumbnail and a star count,
 * and starts GameActivity at a chosen difficulty when one is tapped. Each onResume reloads the
 * step list from index.xml in the cache directory, or rebuilds the 24 built-in steps when that
 * file is missing, then attaches a fresh MyAdapter. New custom pictures come from the camera or
 * the gallery and pass through a square crop into tmp.jpg. GenImgThread then turns that crop into
 * a saved image, a thumbnail and a new custom step. Work that finishes off the UI thread reports
 * back through handler messages 4097 to 4099, which show the spinner or refresh the grid on the
 * main thread.
 */
package com.alvono.yizhipingtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pp.sdk.WindPPUtil;
import com.alvono.yizhipingtu.images.AsyncImageLoader;
import com.alvono.yizhipingtu.log.LogUtil;
import com.alvono.yizhipingtu.logic.DialogUtils;
import com.alvono.yizhipingtu.logic.FileUtils;
import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.SoundLibrary;
import com.alvono.yizhipingtu.logic.XmlUtils;
import com.alvono.yizhipingtu.util.Step;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Set to the current instance in onCreate; being static, it keeps pointing at the most
	 * recently created instance.
	 */
	public static Activity activity;
	/** 应用唯一标识 **/

	private static String qid = "YOUR_APP_ID";// id -app
	/** 插屏广告位标识 **/
	private static final String qid_chaping = "YOUR_INTERSTITIAL_ID";//id2-插屏；
	/** 横幅广告位标识 **/
	private static final String qid_banner = "YOUR_BANNER_ID";// id3-横幅
	/** 互动墙广告位标识 **/
	private static final String qid_wall = "YOUR_WALL_ID";// id-互动墙
	/**
	 * Static, so it counts onResume calls of every instance in the process, not only this one.
	 */
	private static int resumecount = 0;


	final String id_360_banner = "YOUR_360_BANNER_ID";
	final String id_360_cha = "YOUR_360_INTERSTITIAL_ID";

	GridView gvCatelog;
	ImageView ivCamera;
	ImageView ivMore;
	TextView tvAppTitle;
	private PopMenu popMenu;

	/**
	 * Created while the activity is constructed on the UI thread, so the handler uses the main
	 * looper and MyHandlerCallback runs there even for messages sent from GenImgThread.
	 */
	Handler handler = new Handler(new MyHandlerCallback());

	/**
	 * Number of built-in steps that resetData creates.
	 */
	int imgCount = 24;
	ProgressDialog progressDialog;

	/**
	 * 列表数据
	 */
	List<Step> steps = new ArrayList<Step>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		setContentView(R.layout.main);

		activity = this;

		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
				this, "YOUR_UMENG_APPKEY",
				WindPPUtil.getUMengName(this));
		MobclickAgent.startWithConfigure(config);

		MobclickAgent.onResume(this);

		// 取消万一推广接口的log输出
		WindPPUtil.LogOnOff(false);
		WindPPUtil.BannerFull(false);

		int ver = 20180728;
		WindPPUtil.Init(this, qid, qid_banner, ver);

		gvCatelog = (GridView) findViewById(R.id.gv_catelog);
		ivCamera = (ImageView) findViewById(R.id.iv_camera);
		ivMore = (ImageView) findViewById(R.id.iv_more);

		initSound();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		popMenu = new PopMenu(this, new PopMenu.IPopMenuListener() {
			public void itemClick(int position) {
				// Positions follow the addItem order below: 0 is reset, 1 is the more-games item,
				// which has no case here and so does nothing in this listener, and 2 opens the
				// store rating page.
				switch (position) {
					case 0:
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(getString(R.string.reset_tip))
								.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												// resetData runs synchronously on the UI thread, so
												// the list is already rebuilt when the two queued
												// messages are handled.
												resetData();
												// Message 4097 shows the progress spinner; 4099
												// then dismisses it and refreshes the grid.
												handler.sendEmptyMessage(4097);
												handler.sendEmptyMessage(4099);
											}
										})
								.setNegativeButton(
										android.R.string.cancel,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
						break;
					case 2:
						// 打开应用市场的评分页面
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						// The market scheme needs an installed store app to resolve it; without
						// one, startActivity throws ActivityNotFoundException, which is only
						// logged.
						marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
						try {
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							Log.w("MainActivity", "Android Market is not installed");
						}
						break;
				}
			}
		}, screenWidth);
		popMenu.addItem(new PopMenuItem(R.drawable.ic_menu_delete,
				getString(R.string.reset)));
		popMenu.addItem(new PopMenuItem(R.drawable.ic_menu_share,
				getString(R.string.more_game)));
		popMenu.addItem(new PopMenuItem(R.drawable.ic_menu_star, getString(R.string.dlg_support)));
		ivMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});

		// 拍照的原图和裁剪的结果都放在缓存目录，GenImgThread从tmp.jpg读取裁剪结果
		tmpCameraUri = Uri.fromFile(new File(SDCardHelper.getCacheDir(getPackageName()) + "camera.jpg"));
		tmpUri = Uri.fromFile(new File(SDCardHelper.getCacheDir(getPackageName()) + "tmp.jpg"));
		ivCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				DialogUtils.showThreeConfirmDialog(MainActivity.this,
						getString(R.string.tip),
						getString(R.string.photo_tip),
						getString(R.string.camera),
						getString(R.string.gallery),
						getString(R.string.cancel),
						new DialogUtils.IThreeButtonClick() {

							@Override
							public void firstButton() {
								// The camera app is told to write the full photo to camera.jpg;
								// the result comes back under code 8193 and onActivityResult crops
								// that file.
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra(MediaStore.EXTRA_OUTPUT, tmpCameraUri);
								startActivityForResult(i, 8193);
							}

							@Override
							public void secondButton() {
								// Picks from the shared image collection; the chosen item's URI
								// comes back in the result intent under code 8194.
								Intent i = new Intent(Intent.ACTION_PICK);
								i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(i, 8194);
							}

							// Cancel needs no action here.
							@Override
							public void thirdButton() {

							}
						});
			}
		});

		tvAppTitle = (TextView) findViewById(R.id.tv_app_title);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		Button btnHome = (Button) findViewById(R.id.btn_home);
		btnHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Starts WelcomeActivity and finishes this one, so this grid is not left on the
				// back stack behind it.
				Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
				startActivity(i);
				MainActivity.this.finish();
				MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});

		gvCatelog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes steps directly, which matches the grid because the adapter's
				// getCount and getItem read the same list.
				final Step localStep = steps.get(position);
				// Only custom steps are checked for their image file in the cache directory, since
				// that file may no longer exist; built-in steps skip the check.
				if (localStep.isCustom()) {
					File imgFile = new File(SDCardHelper
							.getCacheDir(getPackageName()) + localStep.getImgName());
					if (!imgFile.exists()) {
						DialogUtils.showMsgDialog(MainActivity.this, getString(R.string.tip), getString(R.string.error0));
						return;
					}
				}
				// The step's current level is passed to AlertDifficult. Each of the four callbacks
				// starts GameActivity with the Step as an extra and selectDifficult set to 1 for
				// easy, 2 for normal, 3 for hard and 4 for crazy.
				int level = localStep.getDifficult();
				AlertDifficult ad = new AlertDifficult(MainActivity.this, level, new AlertDifficult.IDifficultListener() {

					@Override
					public void normal() {
						Intent i = new Intent(MainActivity.this, GameActivity.class);
						i.putExtra("step", localStep);
						i.putExtra("selectDifficult", 2);
						startActivity(i);
						MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}

					@Override
					public void hard() {
						Intent i = new Intent(MainActivity.this, GameActivity.class);
						i.putExtra("step", localStep);
						i.putExtra("selectDifficult", 3);
						startActivity(i);
						MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}

					@Override
					public void easy() {
						Intent i = new Intent(MainActivity.this, GameActivity.class);
						i.putExtra("step", localStep);
						i.putExtra("selectDifficult", 1);
						startActivity(i);
						MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}

					@Override
					public void crazy() {
						Intent i = new Intent(MainActivity.this, GameActivity.class);
						i.putExtra("step", localStep);
						i.putExtra("selectDifficult", 4);
						startActivity(i);
						MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
					}
				});
				ad.show();
			}
		});

		gvCatelog
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, final int position, long id) {
						// Custom steps offer removal or clearing. Built-in steps can only be
						// cleared, which sets their level back to 0 and rewrites them in the XML.
						final Step localStep = steps.get(position);
						if (localStep.isCustom()) {
							DialogUtils.showThreeConfirmDialog(MainActivity.this,
									getString(R.string.tip),
									getString(R.string.option_tip),
									getString(R.string.remove),
									getString(R.string.clear),
									getString(R.string.cancel),
									new DialogUtils.IThreeButtonClick() {

										@Override
										public void firstButton() {
											// Removal drops the step from the XML and from the
											// in-memory list by position, then deletes its image
											// and thumbnail files. The list change must come
											// before notifyDataSetChanged so the grid loses the
											// cell.
											XmlUtils.removeCustomStep(localStep, getPackageName());
											steps.remove(position);
											File imgFile = new File(SDCardHelper
													.getCacheDir(getPackageName()) + localStep.getImgName());
											if (imgFile.exists()) {
												imgFile.delete();
											}
											File timgFile = new File(SDCardHelper
													.getCacheDir(getPackageName()) + localStep.getThumbImgName());
											if (timgFile.exists()) {
												timgFile.delete();
											}
											adapter.notifyDataSetChanged();

										}

										@Override
										public void secondButton() {
											localStep.setDifficult(0);
											XmlUtils.updateStep(localStep, getPackageName());
											adapter.notifyDataSetChanged();
										}

										@Override
										public void thirdButton() {

										}
									});
						} else {
							DialogUtils.showConfirmDialog(MainActivity.this,
									getString(R.string.tip),
									getString(R.string.remove_inner),
									new DialogUtils.IButtonClick() {

										@Override
										public void doOKButton() {
											localStep.setDifficult(0);
											XmlUtils.updateStep(localStep, getPackageName());
											adapter.notifyDataSetChanged();
										}

										@Override
										public void doCancelButton() {

										}
									});
						}
						// Returning true consumes the long press, so the ordinary item click does
						// not also fire.
						return true;
					}
				});
	}

	/**
	 * Recreated on every onResume, so it is still null between onCreate and the first onResume.
	 */
	MyAdapter adapter;

	/**
	 * Renders each Step as a thumbnail plus a row of star icons. It reads the outer steps field on
	 * every call, so when initData replaces that list, the next notifyDataSetChanged picks it up.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		AsyncImageLoader asyncImageLoader;

		public MyAdapter() {
			asyncImageLoader = new AsyncImageLoader(MainActivity.this);
			inflater = LayoutInflater.from(MainActivity.this);
		}

		@Override
		public int getCount() {
			return steps.size();
		}

		@Override
		public Object getItem(int position) {
			return steps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Maps a resource name to its R.drawable id by reflection, so "ic_star" yields
		 * R.drawable.ic_star; a null or blank name skips the lookup and returns the launcher icon.
		 */
		public int getImage(String name) {
			LogUtil.i("ListAdapter.getImage:" + name);
			int icon = R.drawable.ic_launcher;
			if (name == null || name.trim().equals("")) {
				icon = R.drawable.ic_launcher;
			} else {
				Class<R.drawable> clazz = R.drawable.class;
				Field f;
				// 找不到对应资源时保留默认图标
				try {
					f = clazz.getDeclaredField(name);
					// The field is static, so the object passed to getInt is ignored.
					icon = f.getInt(name);
				} catch (SecurityException e) {
				} catch (NoSuchFieldException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				}
			}
			return icon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.i("ListAdapter.getView:" + position);
			ViewHolder holder;
			Step localStep = steps.get(position);
			// A ViewHolder is created only along with a newly inflated cell and is kept in the
			// cell's tag; recycled cells get it back from there.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gv_item, null, false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivStep = (ImageView) convertView.findViewById(R.id.iv_logo);
			// Tagging the image view with the thumbnail name lets the load callback find the cell
			// by tag. If the cell has since been recycled for another step, its tag has changed
			// and the late bitmap is not applied to it.
			holder.ivStep.setTag(localStep.getThumbImgName());
			holder.llStar = (LinearLayout) convertView
					.findViewById(R.id.ll_star);
			// A non-null return is shown at once. On null, the frame image is shown, and the
			// callback sets the bitmap later if a view with the matching tag is still in the grid.
			Bitmap localBitmap = asyncImageLoader.loadBitmap(localStep,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap image,
												String thumbName) {
							if (image != null) {
								ImageView imageViewByTag = (ImageView) gvCatelog
										.findViewWithTag(thumbName);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(image);
								}
							}

						}
					});
			if (localBitmap != null) {
				holder.ivStep.setImageBitmap(localBitmap);
			} else {
				holder.ivStep.setImageResource(R.drawable.bg_photo_frame);
			}
			int level = localStep.getDifficult();
			LogUtil.i("  localStep.getDifficult()=" + localStep.getDifficult());
			// The star row is rebuilt from scratch because a recycled cell still holds the
			// previous step's stars.
			holder.llStar.removeAllViews();
			// Draws level gold stars, then 3 minus level gray ones, each 16dp square: level 2
			// gives two gold and one gray, and level 0 gives three gray. Level 4 gives four gold
			// stars, because 3 - 4 makes the gray loop run zero times.
			for (int i = 0; i < level; i++) {
				ImageView iv = new ImageView(MainActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils
						.dip2px(MainActivity.this, 16), ImageUtils.dip2px(
						MainActivity.this, 16)));
				iv.setImageResource(R.drawable.ic_star);
				holder.llStar.addView(iv);
			}
			// A negative level draws no gold stars. Without this clamp, level -1 would draw 3 -
			// (-1) = 4 gray stars instead of three.
			if (level < 0) {
				level = 0;
			}
			for (int i = 0; i < 3 - level; i++) {
				ImageView iv = new ImageView(MainActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new LinearLayout.LayoutParams(ImageUtils
						.dip2px(MainActivity.this, 16), ImageUtils.dip2px(
						MainActivity.this, 16)));
				iv.setImageResource(R.drawable.ic_star_gray);
				holder.llStar.addView(iv);
			}
			return convertView;
		}

	}

	/**
	 * Static, so it holds no reference to the activity; it only carries the two child views of a
	 * cell.
	 */
	static class ViewHolder {
		ImageView ivStep;
		LinearLayout llStar;
	}

	/**
	 * When index.xml exists, the saved step list is loaded from it; otherwise the built-in steps
	 * are recreated and written out. On the first resume the adapter is still null, hence the
	 * check.
	 */
	private void initData() {
		if (new File(SDCardHelper.getCacheDir(getPackageName()) + "index.xml")
				.exists()) {
			LogUtil.i("initData.index.xml exist");
			steps = XmlUtils.getAllStep(getPackageName());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			LogUtil.i("initData.index.xml not exist.resetData();");
			resetData();
		}
	}

	/**
	 * Registers the four sound file names with the SoundLibrary singleton each time the activity
	 * is created.
	 */
	private void initSound() {
		ArrayList<String> names = new ArrayList<String>();
		names.add("win.wav");
		names.add("level.mp3");
		names.add("d0.wav");
		names.add("d1.wav");
		SoundLibrary.getInstance().init(names, this, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MainActivity", requestCode + "");
		if (resultCode == RESULT_OK) {
			// RGB_565 uses two bytes per pixel, so a 600 by 600 crop decodes to 720,000 bytes.
			// inSampleSize 1 keeps full resolution.
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inPreferredConfig = Bitmap.Config.RGB_565;
			bfo.inPurgeable = true;
			bfo.inInputShareable = true;
			bfo.inSampleSize = 1;
			switch (requestCode) {
				case 8193:
					// The camera wrote to tmpCameraUri, so that file is cropped and the result
					// intent is not read.
					openCrop(tmpCameraUri);
					break;
				case 8194:
					// For a gallery pick, the chosen image's URI arrives in the result intent.
					Uri originalUri = data.getData(); // 获得图片的uri
					System.out.println(originalUri.getPath());
					openCrop(originalUri);
					break;
				case 8195:
					try {
						// The crop activity wrote its JPEG to tmpUri. Decoding happens here on the
						// UI thread, while copying and thumbnail drawing move to GenImgThread.
						InputStream in = this.getContentResolver().openInputStream(tmpUri);
						Bitmap smallBitmap = BitmapFactory.decodeStream(in, null, bfo);
						in.close();
						new Thread(new GenImgThread(smallBitmap)).start();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Both stay null until onCreate assigns them, and both openCrop and onActivityResult read
	 * them.
	 */
	Uri tmpCameraUri = null;
	Uri tmpUri = null;

	/**
	 * Asks a crop activity for a square 600 by 600 JPEG written to tmpUri rather than returned in
	 * the intent. Face detection is off, and the result arrives under code 8195.
	 */
	private void openCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");// 构建裁剪的intent对象
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// X方向上的比例
		intent.putExtra("aspectY", 1);// Y方向上的比例
		intent.putExtra("outputX", 600);// 裁剪区的宽
		intent.putExtra("outputY", 600);// 裁剪区的高
		intent.putExtra("scale", true);// 是否保留比例
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri);
		intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回！！
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		this.startActivityForResult(intent, 8195);// 以请求码8195启动裁剪
	}

	/**
	 * Deletes every file in the cache directory, custom images and thumbnails included, then
	 * rebuilds the built-in steps with level 0 and writes them through XmlUtils.init. steps is
	 * cleared in place, so the adapter keeps reading the same object.
	 */
	private void resetData() {
		File cacheDir = new File(SDCardHelper.getCacheDir(getPackageName()));
		if (cacheDir.exists()) {
			for (File childFile : cacheDir.listFiles()) {
				childFile.delete();
			}
		}
		File indexXmlFile = new File(SDCardHelper.getCacheDir(getPackageName())
				+ "index.xml");
		indexXmlFile.delete();
		steps.clear();
		Step localStep;
		// Step i gets image p<i>.jpg and thumbnail sp<i>.jpg, so i = 5 gives p5.jpg and sp5.jpg;
		// none are marked custom.
		for (int i = 0; i < imgCount; i++) {
			localStep = new Step("p" + i + ".jpg", "sp" + i + ".jpg", 0, false);
			steps.add(localStep);
		}
		XmlUtils.init(steps, getPackageName());
	}

	/**
	 * Runs off the UI thread to turn the decoded crop into a saved custom step. It copies tmp.jpg
	 * to a time-named file, draws a one-fifth thumbnail and records the step in the XML. It then
	 * has the UI thread add the step and refresh the grid.
	 */
	class GenImgThread implements Runnable {

		Bitmap bigBitmap;

		public GenImgThread(Bitmap bigBitmap) {
			this.bigBitmap = bigBitmap;
		}

		@Override
		public void run() {
			// The current time in milliseconds forms the file name, so saves made at different
			// moments get different names.
			File smallFile = new File(SDCardHelper.getCacheDir(getPackageName())
					+ System.currentTimeMillis() + ".jpg");
			// The saved full image is the cropped JPEG file copied with FileUtils.copy; bigBitmap
			// is used only to draw the thumbnail.
			FileUtils.copy(new File(SDCardHelper.getCacheDir(getPackageName())
					+ "tmp.jpg"), smallFile);

			// Each side is a fifth of the source, truncated: a 600 by 600 crop gives 120 by 120,
			// and a 601-pixel side also gives 120 because the cast drops the .2 of 120.2.
			Bitmap thumb = Bitmap.createBitmap((int) (bigBitmap.getWidth() * 0.2f),
					(int) (bigBitmap.getHeight() * 0.2f), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(thumb);
			// Adds anti-aliasing and bitmap filtering to the scaled draw, so the shrunk image is
			// smoothed rather than sampled pixel by pixel.
			c.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Matrix m = new Matrix();
			m.postScale(0.2f, 0.2f);
			// The scaled draw fills thumb, the thumbnail saved below at 0.2 scale.
			c.drawBitmap(bigBitmap, m, null);

			// The thumbnail takes the image's file name with an s_ prefix, so the pair stays
			// linked by name.
			File tSmallFile = new File(SDCardHelper.getCacheDir(getPackageName())
					+ "s_" + smallFile.getName());
			ImageUtils.saveBitmap(thumb, tSmallFile);

			final Step localStep = new Step(smallFile.getName(), tSmallFile.getName(),
					0, true);
			// The XML record is written here on the worker thread; only the list change is posted
			// to the UI thread.
			XmlUtils.insertNewStep(localStep, getPackageName());
			// steps is an ArrayList that the UI thread reads through the adapter, so the step is
			// added on the UI thread, before the handler message below refreshes the grid.
			runOnUiThread(new Runnable() {
				public void run() {
					steps.add(localStep);
				}
			});
			// Recycling after the thumbnail draw frees the decoded pixels, so bigBitmap must not
			// be used after this point.
			if (bigBitmap != null && !bigBitmap.isRecycled()) {
				bigBitmap.recycle();
			}
			handler.sendEmptyMessage(4099);
		}

	}

	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4097:
					// The isShowing checks make a repeated show or dismiss do nothing.
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 4099:
					if (progressDialog != null && progressDialog.isShowing()) {
						// Message 4099 is sent after a reset and from GenImgThread after a custom
						// step is added. It hides the spinner and falls through to refresh the
						// adapter, so the grid shows the new list at once.
						progressDialog.dismiss();
					}
				case 4098:
				default:
					// Every code other than 4097 comes here, 4098 and 4099 included. A
					// refresh message therefore must not arrive before onResume has created the
					// adapter, or this line throws a NullPointerException.
					adapter.notifyDataSetChanged();
					break;
			}
			// Returning true marks every message as handled by this callback.
			return true;
		}

	}



	/**
	 * Hands the exit prompt to WindPPUtil, with the launcher icon.
	 */
	protected void exitDialog() {
		WindPPUtil.dialog(this, R.drawable.ic_launcher);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key opens the exit dialog, so key repeats do not
		// stack dialogs; the activity itself is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitDialog();
			return true;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumecount++;

		// initData runs before the new adapter exists, so on the first resume its own refresh is
		// skipped. Reloading on every resume makes changes written to index.xml while away show up
		// on return.
		initData();
		adapter = new MyAdapter();
		gvCatelog.setAdapter(adapter);

		// The banner is placed into the layoutgdt container on every resume.
		WindPPUtil.ShowBanner(this, (RelativeLayout) findViewById(R.id.layoutgdt), true);
	}

}
