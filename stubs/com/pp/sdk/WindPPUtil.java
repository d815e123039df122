/*
 * Stand-in for the ad SDK's WindPPUtil, which no package registry serves. It shows no ad and
 * uses no network: only the calls the app makes, the exit dialog doing its real work.
 */
package com.pp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public class WindPPUtil {

	/** The analytics channel: this stand-in names it after the app's package. */
	public static String getUMengName(Context context) {
		return context.getPackageName();
	}

	public static void LogOnOff(boolean on) {
	}

	public static void BannerFull(boolean full) {
	}

	public static void Init(Context context, String appId, String bannerId, int ver) {
	}

	/** No ad: the banner's layout stays empty. */
	public static void ShowBanner(Activity activity, RelativeLayout layout, boolean show) {
	}

	/** Asks before leaving: OK finishes the activity, cancel keeps it. */
	public static void dialog(final Activity activity, int icon) {
		new AlertDialog.Builder(activity)
				.setIcon(icon)
				.setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
				.setMessage("确定要退出吗？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}
}
