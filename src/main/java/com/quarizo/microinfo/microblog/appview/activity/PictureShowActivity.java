/*
 * Shows a fixed temp image from external storage full screen. Long-pressing it opens a context
 * menu: "delete" broadcasts the DELETE_PIC action and closes the page, and "cancel" only closes
 * the menu. If the file cannot be decoded, initUI never runs and the screen stays empty.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quarizo.microinfo.R;

public class PictureShowActivity extends Activity {
	private Bitmap myBitmap;
	private ImageView pic_show_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_show);
		myBitmap = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory()
				+ "/PGK/Camera/temp.jpg");
		if (myBitmap != null)
			initUI();
	}

	public void initUI() {
		pic_show_iv = (ImageView) findViewById(R.id.pic_show_iv);
		pic_show_iv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作菜单");
				// Item ids 0 and 1 are the ones onContextItemSelected switches on, and only 0 has
				// an action.
				menu.add(0, 0, 0, "　删除");
				menu.add(0, 1, 0, "　取消");
			}
		});
		pic_show_iv.setImageBitmap(myBitmap);
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			intent.setAction("DELETE_PIC");
			sendBroadcast(intent);
			// 关闭当前页面
			finish();
			break;
		}
		return super.onContextItemSelected(item);
	}
}
