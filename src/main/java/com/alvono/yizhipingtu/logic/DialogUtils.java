/*
 * Static helpers that build and show AlertDialogs with an info icon, a title and a message.
 * Buttons report back through small callback interfaces. Each click handler calls its callback
 * first and then dismisses the dialog. Call these on the UI thread, because they call show()
 * directly.
 */
package com.alvono.yizhipingtu.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

public class DialogUtils {
	
	/**
	 * 显示提示框
	 * 
	 * @param context
	 * @param title 标题
	 * @param msg 提示内容
	 */
	public static void showMsgDialog(Context context, String title, String msg) {
		// An informational dialog with a single OK button that only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 显示提示框，确定后打开无线设置
	 * 
	 * @param activity
	 * @param title 标题
	 * @param msg 提示内容
	 */
	public static void showOnlineDialog(final Activity activity, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the system wireless settings with request code 0, so the result
						// reaches the activity's onActivityResult. Because of this the method
						// needs an Activity, not just a Context.
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						activity.startActivityForResult(intent, 0);
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Receives the clicks of showThreeConfirmDialog, one method per button.
	 */
	public interface IThreeButtonClick {
		void firstButton();
		void secondButton();
		void thirdButton();
	}
	
	/**
	 * 显示确认框
	 * 
	 * @param activity
	 * @param msg 提示内容
	 */
	public static void showThreeConfirmDialog(Activity activity, String title,
			String msg, String firstName, String secondName, String thirdName, final IThreeButtonClick buttonClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		// The first, second and third names go to the positive, neutral and negative buttons; the
		// platform decides where each one appears.
		builder.setPositiveButton(firstName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.firstButton();
						dialog.dismiss();
					}
				});
		builder.setNeutralButton(secondName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.secondButton();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(thirdName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.thirdButton();
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();  
        dialog.show();
	}

	/**
	 * 
	 * 显示确认框
	 * 
	 * @param activity
	 * @param title 标题
	 * @param msg 提示内容
	 */
	public static void showConfirmDialog(Activity activity, String title,
			String msg, final IButtonClick buttonClick) {
		// OK calls doOKButton and Cancel calls doCancelButton.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.doOKButton();
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.doCancelButton();
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();  
        dialog.show();
	}
	
	public interface IButtonClick {
		void doOKButton();
		void doCancelButton();
	}
	
	/**
	 * Like IButtonClick, but OK also receives the bitmap that was shown to the user.
	 */
	public interface IBitmapTooSmallButtonClick {
		void doOKButton(Bitmap bitmap);
		void doCancelButton();
	}
	
	public static void showBitmapTooSmallDialog(Context context, final Bitmap bitmap, String title,
			String msg, final IBitmapTooSmallButtonClick buttonClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The bitmap is captured when the dialog is built and handed back on OK.
						// Cancel passes nothing.
						buttonClick.doOKButton(bitmap);
						dialog.dismiss();
					}
				});
		
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						buttonClick.doCancelButton();
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();  
        dialog.show();
	}
}
