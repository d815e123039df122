/*
 * Plain holder for one menu row's icon resource id and title, which PopMenu's adapter reads
 * directly.
 */
package com.alvono.yizhipingtu;

/**
 * 弹出菜单的一项：图标和标题
 */
public class PopMenuItem {
	int iconRes;
	String title;

	public PopMenuItem(int iconRes, String title) {
		this.iconRes = iconRes;
		this.title = title;
	}
}
