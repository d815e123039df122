/*
 * Shared constants for board sizing and sound indexes, plus a global sound switch.
 */
package com.alvono.yizhipingtu.logic;

public class Commons {
	public final static int D0 = 2; // 从0开始的
	public final static int D1 = 3; // 从0开始的

	public final static int SOUND_WIN = 0;
	public final static int SOUND_LEVEL = 1;

	// 是否开启声音
	public static boolean isOpenSound = true;
}
