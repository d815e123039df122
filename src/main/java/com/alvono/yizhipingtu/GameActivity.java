/*
 * An activity for a picture puzzle. It loads one picture, scales it to a square that fits the
 * screen, and on start cuts it into size×size tiles stored in boxes[column][row], each Box keeping
 * its home X/Y and rotation. In slide mode, a touched tile next to the empty cell swaps with it.
 * In exchange mode, two taps swap any two tiles, and at the hardest level the selected tile can
 * also be rotated. After each move, drawBox repaints the board and records where the empty cell
 * is, and verifyWinned uses pass() to detect a solved board. onCreate calls initData, and the
 * start button runs initGame before any move is possible.
 */
package com.alvono.yizhipingtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pp.sdk.WindPPUtil;
import com.alvono.yizhipingtu.log.LogUtil;
import com.alvono.yizhipingtu.logic.BoxService;
import com.alvono.yizhipingtu.logic.Commons;
import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.logic.SoundLibrary;
import com.alvono.yizhipingtu.logic.XmlUtils;
import com.alvono.yizhipingtu.util.Box;
import com.alvono.yizhipingtu.util.Step;

import java.util.Random;

public class GameActivity extends Activity {
	Box[][] boxes;
	Button btnBack;
	Button btnRotateLeft;
	Button btnRotateRight;
	Canvas canvasTemp;
	Bitmap emptyBitmap;
	int emptyBoxX;
	int emptyBoxY;
	int imgHPerSize;
	int imgWPerSize;
	boolean isRotate;
	ImageView ivMain;
	ImageView ivMode;
	ImageView ivStartGame;
	ImageView ivWin;
	int newHeight;
	int newWidth;

	Bitmap boardBitmap;
	Paint paint;
	Bitmap resizedBitmap;

	int selX;
	int selY;

	int selectDifficult;
	Box selectedBox;
	Step step;
	TextView tv_xy;
	int countStep = 0;

	private OnTouchListener imageTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			LogUtil.i("GameActiviyt.ontuch.begin..........................");
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& (!isComplete) && (!isPause)) {
				// Maps the touch point to a cell by integer division. For example, with leftOffset
				// 0 and imgWPerSize 360, a touch at x=750 gives 750/360 = 2, the third column.
				int x = ((int) event.getX() - leftOffset) / imgWPerSize;
				int y = ((int) event.getY() - topOffset) / imgHPerSize;

				// Touches on the part of ivMain outside the size×size grid are ignored, but the
				// event is still consumed.
				if (x >= 0 && x < size && y >= 0 && y < size) {

					if (isExchangeMode) {
						// The first tap only records the selection and its cell. The second tap
						// swaps the two boxes and clears the selection. Tapping the same cell
						// twice swaps it with itself, and that still counts as a step.
						if (selectedBox == null) {
							selectedBox = boxes[x][y];
							selX = x;
							selY = y;
							if (isRotate) {
								btnRotateLeft.setVisibility(View.VISIBLE);
								btnRotateRight.setVisibility(View.VISIBLE);
							}
							SoundLibrary.getInstance().play(Commons.D0);
						} else {

							boxes[selX][selY] = boxes[x][y];
							boxes[x][y] = selectedBox;
							SoundLibrary.getInstance().play(Commons.D1);
							countStep = countStep + 1;

							selectedBox = null;
							if (isRotate) {
								btnRotateLeft.setVisibility(View.GONE);
								btnRotateRight.setVisibility(View.GONE);
							}
						}
					} else {
						LogUtil.i("gameactivity:sex(" + selX + "," + selY
								+ ")  emptyBox (" + emptyBoxX + "," + emptyBoxY
								+ ")  curent(" + x + "," + y + ")");
						// Touching the empty cell returns before the counter and redraw, unless it
						// matches the last exchange-mode selection (selX/selY, which change only
						// in exchange mode). In that case the null bitmap below means nothing
						// moves.
						if (((selX != x) || (selY != y)) && (x == emptyBoxX)
								&& (y == emptyBoxY)) {
							// 点击空白块，不进行任何操作
							LogUtil.i("GameActiviyt.ontuch.begin........................end ..empty box");
							return true;
						}
						if (boxes[x][y].getBitmap() != null) {
							// Each branch swaps the touched tile with the one neighbour that is
							// the empty cell. emptyBoxX/emptyBoxY are not updated here; drawBox()
							// finds the new empty cell when it rescans the grid.
							if ((x + 1 == emptyBoxX) && (y == emptyBoxY)) {
								// 从左向右移动
								Box temp = boxes[x][y]; 
								boxes[x][y] = boxes[x + 1][y];
								boxes[x + 1][y] = temp;
								countStep = countStep + 1;
								SoundLibrary.getInstance().play(Commons.D1);
							} else if (((x - 1 == emptyBoxX) && (y == emptyBoxY))) {
								// 从右向左移动
								Box temp = boxes[x][y];
								boxes[x][y] = boxes[x - 1][y];
								boxes[x - 1][y] = temp;
								countStep = countStep + 1;
								SoundLibrary.getInstance().play(Commons.D1);
							} else if ((x == emptyBoxX) && (y + 1 == emptyBoxY)) {
								// 从上向下移动
								Box temp = boxes[x][y];
								boxes[x][y] = boxes[x][y + 1];
								boxes[x][y + 1] = temp;
								countStep = countStep + 1;
								SoundLibrary.getInstance().play(Commons.D1);

							} else if (((x == emptyBoxX) && (y - 1 == emptyBoxY))) {
								// 从下向上
								Box temp = boxes[x][y];
								boxes[x][y] = boxes[x][y - 1];
								boxes[x][y - 1] = temp;
								countStep = countStep + 1;
								SoundLibrary.getInstance().play(Commons.D1);
							} else {
								SoundLibrary.getInstance().play(Commons.D0);
							}

						}
					}

					tv_xy.setText(getString(R.string.move_count) + countStep);
					// verifyWinned runs before drawBox, so pass() compares against the empty-cell
					// position recorded by the previous draw.
					verifyWinned();
					drawBox();

					LogUtil.i("GameActiviyt.ontuch.begin........................end .. ");
				} else {
					LogUtil.i("GameActiviyt.ontuch.begin........................end ..jiewai");
				}
			} else {
				LogUtil.i("GameActiviyt.ontuch.begin.......................... end0");
			}
			return true;
		}

	};
	boolean isComplete = false, isExchangeMode = false, isPause = true,
			isStart = false;
	int leftOffset = 0, size = 3, topOffset = 0;

	private void initData() {
		// Decodes at full resolution (inSampleSize 1) in ARGB_8888. The scaled copy made below is
		// the source for every tile.
		Options opts = new Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inSampleSize = 1;
		Bitmap localBitmap = null;
		// Custom pictures are read from the app's cache directory. Built-in ones are loaded as
		// classpath resources under a fixed package path.
		if (step.isCustom()) {
			localBitmap = BitmapFactory.decodeFile(SDCardHelper
					.getCacheDir(getPackageName()) + step.getImgName(), opts);

		} else {
			ClassLoader cl = getClass().getClassLoader();
			localBitmap = BitmapFactory.decodeStream(cl
					.getResourceAsStream("com/wordtiger/babi/data/"
							+ step.getImgName()), null, opts);
		}
		LogUtil.i("gameActivity.initdat.localBitmap=" + localBitmap);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The usable area is the display minus the offsets on both sides. With both offsets at 0,
		// this is the full screen size.
		int screenHeight = metric.heightPixels - topOffset * 2;// 屏幕高度（像素）
		int screenWidth = metric.widthPixels - leftOffset * 2; // 屏幕宽度（像素）
		LogUtil.i("initData(" + screenHeight + "," + screenWidth + " )");
		int lbWidth = localBitmap.getWidth();
		int lbHeight = localBitmap.getHeight();
		// Uses the shorter screen side. For example, a 1080x1920 screen with an 800x600 picture
		// gives newWidth 1080 and scale 1080/600 = 1.8, so resizedBitmap is 1440x1080.
		newWidth = screenWidth;
		if (screenHeight < screenWidth)
			newWidth = screenHeight;
		// The scale fits the shorter side to newWidth and newHeight is set equal to newWidth, so a
		// non-square source keeps its aspect ratio and resizedBitmap covers the newWidth x newHeight
		// grid that the tiles are cut from; its longer side runs past the grid.
		float scale = ((float) newWidth) / Math.min(lbWidth, lbHeight);
		LogUtil.i("initData localBitmap(" + lbWidth + "," + lbHeight
				+ " ) scare=" + scale);

		newHeight = newWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		resizedBitmap = Bitmap.createBitmap(localBitmap, 0, 0, lbWidth,
				lbHeight, matrix, true);
		// Until the game starts, ivMain shows the whole scaled picture as a preview.
		ivMain.setImageBitmap(resizedBitmap);

		LogUtil.i("initData resizedBitmap(" + resizedBitmap.getWidth() + ","
				+ resizedBitmap.getHeight() + " )  ");
	}

	private void initGame() {

		// The emboss mask is applied only where this paint is used, which is drawing the
		// non-rotated tiles.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
				0.8f, 5, 3.5f);
		paint.setMaskFilter(emboss);

		LogUtil.i("initGame newheight(" + newWidth + "," + newHeight + ") size="
				+ size);

		// Cell size in pixels. For example, 1080/3 = 360, and any remainder of the division is
		// left unused at the right and bottom.
		imgWPerSize = newWidth / size;
		imgHPerSize = newHeight / size;

		// init box vo
		boxes = new Box[size][size];
		// Stays 0 when rotation is off, so every tile's rotateType is 0 unless the rotate level is
		// chosen.
		int rotateType = 0;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				LogUtil.i("initGame(" + i + "," + j + ") isRotate=" + isRotate);
				boxes[i][j] = new Box();
				if (isRotate) {
					// A fresh random quarter turn (0 to 3 times 90 degrees) for each tile.
					rotateType = new Random().nextInt(4); // 0 1 2 3;
					Matrix matrix = new Matrix();
					matrix.setRotate(rotateType * 90, imgWPerSize - 2,
							imgHPerSize - 2);

					// Each tile is cut 2 px smaller than its cell. drawBox places tiles at full
					// cell spacing, so a 2 px gap shows between neighbours.
					Bitmap tileBitmap = Bitmap.createBitmap(resizedBitmap,
							imgWPerSize * i, imgHPerSize * j, imgWPerSize - 2,
							imgHPerSize - 2, matrix, true);
					boxes[i][j].setBitmap(tileBitmap);
				} else {
					// The non-rotated path copies the cell into an RGB_565 bitmap through the
					// embossing paint.
					Bitmap tileBitmap = Bitmap.createBitmap(imgWPerSize - 2,
							imgHPerSize - 2, Bitmap.Config.RGB_565);

					LogUtil.i("Canvas(tileBitmap).drawBitmap(" + imgWPerSize
							* i + "," + imgHPerSize * j + "," + imgWPerSize
							+ "," + imgHPerSize + ")");
					LogUtil.i("Canvas resizedBitmap=("
							+ resizedBitmap.getWidth() + ","
							+ resizedBitmap.getHeight() + ")");
					Canvas canvasTemp = new Canvas(tileBitmap);
					canvasTemp
							.drawBitmap(Bitmap.createBitmap(resizedBitmap,
									imgWPerSize * i, imgHPerSize * j,
									imgWPerSize - 2, imgHPerSize - 2), 0.0F,
									0.0F, paint);
					boxes[i][j].setBitmap(tileBitmap);
				}

				// The home coordinates never change after this. pass() compares them with the
				// box's current array position.
				boxes[i][j].setX(i);
				boxes[i][j].setY(j);
				boxes[i][j].setRotateType(rotateType);
			}
		}

		// 初始化图片，每个块初始在自己的位置，最后一个位置设置空
		emptyBitmap = Bitmap.createBitmap(boxes[size - 1][size - 1]
				.getBitmap());
		boxes[size - 1][size - 1].setBitmap(null);
		BoxService service = new BoxService();
		// boxes is replaced by whatever BoxService returns, so the box at [i][j] no longer needs
		// to match home (i,j).
		boxes = service.randomBoxesArray(boxes, size);

	}

	/**
	 * Asks before leaving a game in progress; the OK button finishes the activity with a slide-out
	 * animation.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.back_dlg_title));
		builder.setPositiveButton(getString(R.string.back_dlg_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.view_move_right_show,
								R.anim.view_move_right_hide);
					}
				});
		builder.setNegativeButton(getString(R.string.back_dlg_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 绘制图片到ImageView中
	public void drawBox() {

		if (boxes != null) {
			// A new board bitmap is made on every call, sized to ivMain. This needs ivMain to have
			// been laid out, because a zero width or height makes Bitmap.createBitmap throw.
			boardBitmap = Bitmap.createBitmap(ivMain.getWidth(), ivMain.getHeight(),
					Config.ARGB_8888);// 创建一个和ivMain同样大小的位图
			canvasTemp = new Canvas(boardBitmap);

			canvasTemp.drawColor(Color.TRANSPARENT);
			for (int i = 0; i < boxes.length; i++) {
				for (int j = 0; j < boxes[i].length; j++) {
					// A box with no bitmap marks the empty cell. Its position is recorded here and
					// used by the touch logic and pass().
					if (boxes[i][j].getBitmap() != null) {
						canvasTemp.drawBitmap(boxes[i][j].getBitmap(),
								leftOffset + imgWPerSize * i, topOffset
										+ imgHPerSize * j, null);
					} else {
						emptyBoxX = i;
						emptyBoxY = j;
					}
				}
			}

			if (isExchangeMode && (selectedBox != null)) {

				Paint p = new Paint();
				p.setColor(0xFFFF6B23);
				p.setStrokeWidth(5);
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				// The highlight is inset 2 px from the cell's top-left corner and ends 4 px before
				// the next cell. For example, at selX 1 with imgWPerSize 360, it runs from x 362
				// to x 716.
				canvasTemp.drawRect(leftOffset + selX * imgWPerSize + 2,
						topOffset + selY * imgHPerSize + 2, leftOffset + selX
								* imgWPerSize + imgWPerSize - 4, topOffset + selY
								* imgHPerSize + imgHPerSize - 4, p);
			}

			ivMain.setImageBitmap(boardBitmap);
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game);
		// Shows the ad banner inside the layoutgdt container.
		WindPPUtil.ShowBanner(this, (RelativeLayout) findViewById(R.id.layoutgdt), true);

		btnRotateLeft = (Button) findViewById(R.id.btn_rotate_left);
		btnRotateRight = (Button) findViewById(R.id.btn_rotate_right);
		btnRotateLeft.setVisibility(View.GONE);
		// The rotate buttons stay hidden until a tile is selected in exchange mode at the rotate
		// level.
		btnRotateRight.setVisibility(View.GONE);

		ivWin = (ImageView) findViewById(R.id.iv_win);
		ivWin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);

			}
		});
		ivWin.setVisibility(View.GONE);

		ivMode = (ImageView) findViewById(R.id.iv_mode);
		ivMode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isComplete) {
					return;
				}
				// Mode switching is blocked once the puzzle is complete. Otherwise each tap flips
				// between slide and exchange mode.
				isExchangeMode = !isExchangeMode;
				SoundLibrary.getInstance().play(Commons.SOUND_LEVEL);
				if (!isExchangeMode) {
					if (isRotate) {
						btnRotateLeft.setVisibility(View.GONE);
						btnRotateRight.setVisibility(View.GONE);
					}
					// Leaving exchange mode drops any pending selection so a later exchange does
					// not swap against a stale box.
					selectedBox = null;
					ivMode.setImageResource(R.drawable.round_blue_btn);
					
					Toast toast = Toast.makeText(GameActivity.this,getString(R.string.mode2), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, ImageUtils.dip2px(GameActivity.this, 80));
				    toast.show(); 

					// 清除空白块的图片
					if (boxes != null) {
						// Leaving exchange mode empties the blank piece (home (size-1,size-1))
						// wherever it now sits; drawBox() then finds the empty cell again.
						for (int i = 0; i < boxes.length; i++) {
							for (int j = 0; j < boxes[i].length; j++) {
								if ((boxes[i][j].getX() == size - 1)
										&& (boxes[i][j].getY() == size - 1)) {
									boxes[i][j].setBitmap(null);
								}
							}
						}
					}
					drawBox();
					Animation operatingAnim = AnimationUtils.loadAnimation(
							GameActivity.this, R.anim.vv_shake);
					ivMain.startAnimation(operatingAnim);
				} else {
					ivMode.setImageResource(R.drawable.round_red_btn);
					Toast toast = Toast.makeText(GameActivity.this,getString(R.string.mode1), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, ImageUtils.dip2px(GameActivity.this, 80));
				    toast.show(); 
					// 还原空白块的图片
					if (boxes != null) {
						// Entering exchange mode gives the empty cell its picture back, so it can
						// be swapped like any other tile. Before the game starts, boxes is null
						// and this step is skipped.
						boxes[emptyBoxX][emptyBoxY].setBitmap(emptyBitmap);
					}
					drawBox();
					Animation operatingAnim = AnimationUtils.loadAnimation(
							GameActivity.this, R.anim.vv_shake);
					ivMain.startAnimation(operatingAnim);

				}
			}
		});

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isStart) {
					dialog();
				} else {
					finish();
					overridePendingTransition(R.anim.view_move_right_show,
							R.anim.view_move_right_hide);
				}

			}

		});
		Intent intent = getIntent();
		this.step = (Step) intent.getSerializableExtra("step");
		selectDifficult = intent.getIntExtra("selectDifficult", 0);

		// Difficulty maps to grid size: 0→2, 1→3, 2→4, 3→5. Difficulty 4 keeps the 5x5 grid and
		// adds random tile rotation.
		if (selectDifficult == 4) {
			size = 5;
			isRotate = true;
		} else {
			size = selectDifficult + 2;
		}

		ivStartGame = (ImageView) findViewById(R.id.iv_start_game);
		ivStartGame.setOnClickListener(new StartGameEvent());

		tv_xy = (TextView) findViewById(R.id.tv_xy);
		tv_xy.setText(getString(R.string.start));

		ivMain = (ImageView) findViewById(R.id.iv_main);

		ivMain.setOnTouchListener(imageTouchListener);
		// Must run after ivMain is found, because initData sets its preview image.
		initData();

		// 向左旋转
		btnRotateLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Matrix mtx = new Matrix();
				// Rotates the selected tile a quarter turn counter-clockwise about the centre of
				// the cell.
				mtx.setRotate(-90, imgWPerSize / 2, imgHPerSize / 2);
				Bitmap bitToSave = Bitmap.createBitmap(
						boxes[selX][selY].getBitmap(), 0, 0, imgWPerSize - 2,
						imgHPerSize - 2, mtx, true);
				boxes[selX][selY].setBitmap(bitToSave);
				int rotateType = boxes[selX][selY].getRotateType();
				// Stores the rotation step that pass() checks against 0.
				boxes[selX][selY].setRotateType((rotateType - 1) % 4);
				drawBox();
				System.out
						.println("rotate:" + boxes[selX][selY].getRotateType());
				// Rotating can finish the puzzle, so the win check runs here as well as after
				// moves.
				verifyWinned();
				SoundLibrary.getInstance().play(Commons.D0);
			}
		});
		// 向右旋转
		btnRotateRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix mtx = new Matrix();
				mtx.setRotate(90, imgWPerSize / 2, imgHPerSize / 2);
				Bitmap bitToSave = Bitmap.createBitmap(
						boxes[selX][selY].getBitmap(), 0, 0, imgWPerSize - 2,
						imgHPerSize - 2, mtx, true);
				boxes[selX][selY].setBitmap(bitToSave);
				int rotateType = boxes[selX][selY].getRotateType();
				// Cycles clockwise through 0 to 3; for example, a rotateType of 3 becomes 0.
				boxes[selX][selY].setRotateType((rotateType + 1) % 4);
				drawBox();
				System.out
						.println("rotate:" + boxes[selX][selY].getRotateType());
				verifyWinned();
				SoundLibrary.getInstance().play(Commons.D0);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, and it behaves like the on-screen back button.
		// Returning true stops the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (isStart) {
				dialog();
			} else {
				finish();
				overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * A board passes when every tile except the one whose home is the empty cell sits at its home
	 * X/Y, and every tile but the blank piece (home (size-1,size-1)) is upright (rotateType 0).
	 */
	public boolean pass() {
		// 除空白块外，每块都须回到原始位置
		for (int j = 0; j < boxes.length; j++) {
			for (int k = 0; k < boxes[j].length; k++) {
				int homeX = boxes[j][k].getX();
				int homeY = boxes[j][k].getY();
				LogUtil.i("pass:jk(" + j + "," + k + ") home(" + homeX + ","
						+ homeY + ")  empty(" + emptyBoxX + "," + emptyBoxY
						+ ")");
				// The tile whose home equals the current empty cell is exempt from the position
				// test.
				if ((homeX != emptyBoxX) || (homeY != emptyBoxY)) {
					if ((homeX != j) || (homeY != k)) {
						return false;
					}
				}
				// Only the blank piece, with home (size-1,size-1), is exempt from the rotation
				// test.
				if (((homeX != size - 1) || (homeY != size - 1))
						&& (boxes[j][k].getRotateType() != 0)) {
					return false;
				}
			}
		}
		return true;
	}

	protected void verifyWinned() {
		if (pass()) {
			// 还原最后一块图片
			boxes[size - 1][size - 1].setBitmap(emptyBitmap);

			Toast.makeText(getApplicationContext(), getString(R.string.win),
					Toast.LENGTH_LONG).show();
			isStart = false;
			// isComplete blocks further touches and mode changes. The start button is disabled so
			// the board cannot be rebuilt.
			isComplete = true;
			isPause = true;
			ivStartGame.setEnabled(false);

			int difficult = step.getDifficult();
			// Progress is saved only if the chosen difficulty is above the stored one but at most one
			// above it, and the stored value is not above 4; a lower level won keeps the stars.
			if (selectDifficult > difficult
					&& !(selectDifficult > (difficult + 1) || difficult > 4)) {
				step.setDifficult(selectDifficult);
				XmlUtils.updateStep(step, getPackageName());
			}

			SoundLibrary.getInstance().play(Commons.SOUND_WIN);
			ivWin.setVisibility(View.VISIBLE);
			Animation operatingAnim = AnimationUtils.loadAnimation(this,
					R.anim.scale_big);
			ivWin.startAnimation(operatingAnim);

		}
	}

	class StartGameEvent implements OnClickListener {

		public void onClick(View v) {
			// The first tap builds and shuffles the board. Later taps only toggle pause.
			if (!isStart) {
				initGame();
				isStart = true;
				isPause = false;
				ivStartGame.setImageResource(R.drawable.ic_switch_on);
				// drawBox runs first so that emptyBoxX/emptyBoxY point at the real empty cell
				// before exchange mode restores its picture.
				drawBox();
				// 交换模式下开始时，还原空白块的图片
				if (isExchangeMode) {
					boxes[emptyBoxX][emptyBoxY].setBitmap(emptyBitmap);
					drawBox();
				}

			} else {
				if (isPause) {
					ivStartGame.setImageResource(R.drawable.ic_switch_on);
					isPause = false;
					drawBox();
				} else {
					ivStartGame.setImageResource(R.drawable.ic_switch_off);
					// While paused, the solved picture is shown and touches are ignored. Resuming
					// repaints the current board from boxes.
					ivMain.setImageBitmap(resizedBitmap);
					isPause = true;
				}
			}
		}
	}



}
