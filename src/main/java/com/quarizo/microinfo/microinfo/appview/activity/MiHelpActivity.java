/*
 * Semi-transparent beginner tip overlay: it shows the mi_help layout without a title bar at 85%
 * opacity, keeps the screen on, and closes when either its background layout or its image is
 * tapped.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarizo.microinfo.R;

/*
 * 新手提示页
 */
public class MiHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView, because Android rejects window features requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.mi_help);// 引入图层xml文件

			// 改变透明度
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// The flags are assigned rather than OR-ed, so any flags already on the window are
			// replaced by keep-screen-on alone.
			wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wl.alpha = 0.85f;
			window.setAttributes(wl);

			// 注册监听事件
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.mi_help_layout);
			ImageView iv = (ImageView) findViewById(R.id.mi_help_image);

			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onClickView();
					} catch (Exception e) {
						Log.e("error", e.toString());
					}
				}
			});
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onClickView();
					} catch (Exception e) {
						Log.e("error", e.toString());
					}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Shared by both click listeners; finishing uncovers the screen below.
	 */
	private void onClickView() {
		finish();// 销毁图层
	}
}
