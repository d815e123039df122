/*
 * Shows a modal difficulty picker whose level buttons are enabled only up to the unlocked level
 * given to the constructor. show() builds the dialog, wires the buttons and disables the locked
 * levels. A level click calls the matching IDifficultListener method and then dismisses the dialog
 * through the shared dlg field; the back button only dismisses it.
 */
package com.alvono.yizhipingtu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AlertDifficult {
	private Context context;
	private int showtype;
	private int difficult;
	private IDifficultListener listener;
	/**
	 * Set by show(); the click handlers dismiss through it, so they must not run before show().
	 */
	AlertDialog dlg;

	public AlertDifficult(Context ctx, int difficult, IDifficultListener listener) {
		this.context = ctx;
		this.difficult = difficult;
		this.listener = listener;
	}

	public void show() {
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_difficult);
		Button btn_easy = (Button)window.findViewById(R.id.btn_easy);
		Button btn_normal = (Button)window.findViewById(R.id.btn_normal);
		Button btn_hard = (Button)window.findViewById(R.id.btn_hard);
		Button btn_crazy = (Button)window.findViewById(R.id.btn_crazy);
		
		Button btn_back = (Button)window.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		btn_easy.setOnClickListener(clickListener);
		btn_normal.setOnClickListener(clickListener);
		btn_hard.setOnClickListener(clickListener);
		btn_crazy.setOnClickListener(clickListener);
		
		// Only levels up to the unlocked difficulty can be chosen
		if(difficult == 0){
			btn_normal.setEnabled(false);
			btn_hard.setEnabled(false);
			btn_crazy.setEnabled(false);
		}else if(difficult == 1){
			btn_hard.setEnabled(false);
			btn_crazy.setEnabled(false);
		}else if(difficult == 2){
			btn_crazy.setEnabled(false);
		}
	}
	
	/**
	 * One handler serves all four level buttons. It picks the callback by view id and dismisses
	 * the dialog only after that callback returns.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_easy:
					listener.easy();
					break;
				case R.id.btn_normal:
					listener.normal();
					break;
				case R.id.btn_hard:
					listener.hard();
					break;
				case R.id.btn_crazy:
					listener.crazy();
					break;
				// Any other id is treated as easy.
				default:
					listener.easy();
					break;
			}
			dlg.dismiss();
		}
	};
	
	interface IDifficultListener{
		void easy();
		void normal();
		void hard();
		void crazy();
	}

}
