/*
 * Loads step thumbnails off the UI thread and hands them back through a Handler. loadBitmap first
 * checks a soft-reference cache; on a miss it starts a LoadImage thread that runs readImage,
 * caches the result and posts a message. MyHandlerCallback then passes the bitmap to the stored
 * ImageCallback on the handler's thread.
 */
package com.alvono.yizhipingtu.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alvono.yizhipingtu.log.LogUtil;
import com.alvono.yizhipingtu.logic.ImageUtils;
import com.alvono.yizhipingtu.logic.SDCardHelper;
import com.alvono.yizhipingtu.util.Step;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	Context context;
	/**
	 * Keyed by thumbnail name. A cleared soft reference, or a cached null, makes loadBitmap start
	 * a new load.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	Handler handler;
	/**
	 * Only the latest callback given to loadBitmap is kept, so results of earlier calls are
	 * delivered to it too.
	 */
	ImageCallback imageCallback;
	public AsyncImageLoader(Context context) {
		// The Handler binds to the constructing thread's Looper, so build this on the UI thread;
		// imageLoaded then runs there.
		handler = new Handler(new MyHandlerCallback());
		this.context = context;
		// The load threads write the cache while the UI thread reads it.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	/**
	 * Returns the cached bitmap at once, or null after starting a thread; the bitmap then arrives
	 * through imageLoaded. A repeated miss for the same name starts another thread.
	 */
	public Bitmap loadBitmap(Step step, final ImageCallback callback) {
		imageCallback = callback;
		if (imageCache.containsKey(step.getThumbImgName())) {
			SoftReference<Bitmap> softReference = imageCache.get(step.getThumbImgName());
			Bitmap thumb = softReference.get();
			if (thumb != null) {
				return thumb;
			}
		}
		LoadImage task = new LoadImage(step);
		task.load();
		return null;
	}

	private Bitmap readImage(Step step) {
		Bitmap image = null;
		if (step.getThumbImgName() == null || "".equals(step.getThumbImgName())) {
			// 没有图片
			LogUtil.i("readImage.name is null");
			return null;
		}

		LogUtil.i("readImage.name =" + step.getThumbImgName());

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		// Custom images come from the external cache folder; other images are decoded from a
		// classpath resource named by the full image name.
		if (step.isCustom()) {
			// 自定义图片(SD卡)
			File file_thumb = new File(SDCardHelper.getCacheDir(context.getPackageName()) + step.getThumbImgName());
			if (!file_thumb.exists()) {
				// 缩略图不存在
				// 查看原图是否存在
				File file_src = new File(SDCardHelper.getCacheDir(context.getPackageName()) + step.getImgName());
				if (file_src.exists()) {
					// 原图存在，本次不返回图片
					Bitmap src = BitmapFactory.decodeFile(SDCardHelper.getCacheDir(context.getPackageName()) + step.getImgName(), options);

					// 生成缩略图
					Bitmap thumb = Bitmap.createBitmap((int) (src.getWidth() * 0.2F), (int) (src.getHeight() * 0.2F), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(thumb); 

					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 

					Matrix matrix = new Matrix();
					matrix.postScale(0.2F, 0.2F);

					canvas.drawBitmap(src, matrix, null);

			        ImageUtils.saveBitmap(thumb, new File(SDCardHelper.getCacheDir(context.getPackageName()) + "s_" + step.getImgName()));

					if (null != src && !src.isRecycled()) {
						// 销毁
						src.recycle();
					}

				}
			} else {
				// 直接使用缩略图
				image = BitmapFactory.decodeFile(SDCardHelper.getCacheDir(context.getPackageName()) + step.getThumbImgName(), options);
			}
		} else {
			// 内置图片（classpath资源）
			image = BitmapFactory.decodeStream(AsyncImageLoader.class.getClassLoader()
					.getResourceAsStream("com/wordtiger/babi/data/" + step.getImgName()), null, options);
		}

		return image;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap image, String thumbName);
	}

	class LoadImage {

		private Step mStep;

		public LoadImage(Step step) {
			mStep = step;
		}

		public void load() {
			final Thread t = new Thread() {
				@Override
				public void run() {
					LogUtil.i("AsyncImageLoader.load.run.");
					final Bitmap image = readImage(mStep);
					// A null result is cached as well.
					imageCache.put(mStep.getThumbImgName(), new SoftReference<Bitmap>(image));
					// MyHandlerCallback matches on what 8192, and the Bundle carries the thumbnail
					// name so the receiver knows which request finished.
					final Message message = handler.obtainMessage(8192, image);
					Bundle b = new Bundle();
					b.putString("thumbName", mStep.getThumbImgName());
					message.setData(b);

					handler.sendMessage(message);
				}
			};

			t.start();
		}
	}

	/**
	 * 处理图片加载结果的Handler.
	 */
	class MyHandlerCallback implements Handler.Callback {

		public boolean handleMessage(Message m) {
			switch (m.what) {
			case 8192:
				String thumbName = m.getData().getString("thumbName");
				imageCallback.imageLoaded((Bitmap) m.obj, thumbName);
			}
			return true;
		}

	}
}
