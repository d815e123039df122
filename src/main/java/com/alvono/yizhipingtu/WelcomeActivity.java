/*
 * Start screen whose start button opens the picture catalog and closes this screen with a
 * slide-left transition.
 */
package com.alvono.yizhipingtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 欢迎页：点击开始进入图片列表
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// Finishing here means going back from the catalog does not return to this screen.
				WelcomeActivity.this.finish();
				// Set right after startActivity and finish, so it applies to this switch.
				WelcomeActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
	}
}
