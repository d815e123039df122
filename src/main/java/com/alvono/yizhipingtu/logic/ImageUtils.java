/*
 * Static helpers: converts dp to whole pixels with the display density, and writes a bitmap to a
 * file as JPEG.
 */
package com.alvono.yizhipingtu.logic;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * dp转像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel; 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把图片以JPEG格式保存到文件，失败时只打印
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90 on a 0–100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
