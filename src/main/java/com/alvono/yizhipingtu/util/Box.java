/*
 * Mutable holder for one puzzle piece: its bitmap, its home cell (x, y) and a turn count. It holds
 * no logic, so callers must keep these values consistent.
 */
package com.alvono.yizhipingtu.util;

import android.graphics.Bitmap;

/**
 * 拼图中的一块：图片、原始位置(x,y)和旋转次数
 */
public class Box {
	private Bitmap bitmap;
	private int x;
	private int y;
	/**
	 * The game tests treat zero as upright.
	 */
	private int rotateType;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getRotateType() {
		return rotateType;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setRotateType(int rotateType) {
		this.rotateType = rotateType;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
