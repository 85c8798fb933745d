/*
 * Full-screen prompt layer whose content depends on the "type" extra. Type 0 hides the stock
 * buttons and shows the category text with a "look again" button. Type 1 hides the category button
 * and wires "follow" and "look again" for stocks. Following opens AddStockActivity; looking again
 * broadcasts a refresh action for the stock page and closes the prompt. onStop finishes the
 * activity, so the prompt also closes whenever it is covered or left.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.microblog.appview.activity.AddStockActivity;

public class MiPrompt extends Activity {
	private TextView stockText;// 文本显示
	private LinearLayout stockButton;// 股票按钮
	private LinearLayout categoryButton;// 商品广告页按钮
	private TextView stockAttention;// 关注股票按钮
	private TextView stockLook;// 再看看按钮股票界面
	private TextView categoryLook;// 再看看按钮商品广告页界面
	private int type = 0;// 0：商品，1：股票

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.mi_mystock_single_layer);// 引入图层xml文件

			// 改变透明度
			Window window = getWindow();
			WindowManager.LayoutParams wmlp = window.getAttributes();
			wmlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wmlp.alpha = 1.8f;
			window.setAttributes(wmlp);

			Intent intent = getIntent();
			if (intent != null) {
				// With no extras, getExtras() returns null; the catch below then ends setup with
				// type still 0 and no listeners set.
				type = intent.getExtras().getInt("type");
			}

			stockButton = (LinearLayout) findViewById(R.id.mi_mystock_single_layer_stock_button);
			categoryButton = (LinearLayout) findViewById(R.id.mi_mystock_single_layer_category_button);
			stockAttention = (TextView) findViewById(R.id.mi_mystock_single_layer_attention);
			stockLook = (TextView) findViewById(R.id.mi_mystock_single_layer_stock_look);
			categoryLook = (TextView) findViewById(R.id.mi_mystock_single_layer_category_look);
			stockText = (TextView) findViewById(R.id.mi_mystock_single_layer_stock_text);

			// A type other than 0 or 1 hides neither button group and attaches no listeners.
			switch (type) {
			case 0:// 商品广告页
				stockButton.setVisibility(View.GONE);
				stockText.setText(R.string.mi_mystock_single_layer_category_text);
				categoryLook.setOnClickListener(new LookOnClick());
				break;
			case 1:// 股票界面
				categoryButton.setVisibility(View.GONE);
				stockAttention.setOnClickListener(new AttentionOnClick());
				stockLook.setOnClickListener(new LookOnClick());
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 添加股票
	 */
	public void addStock() {
		Intent intent = new Intent(MiPrompt.this, AddStockActivity.class);
		startActivity(intent);
	}

	/**
	 * 股票界面刷新
	 */
	public void sendStockBroadcast() {
		Intent intentStockSingle = new Intent("com.quarizo.microinfo.microinfo.MiStockSinglePageActivity");
		sendBroadcast(intentStockSingle);
		// Calling onStop directly runs super.onStop and then finish, closing the prompt right
		// after the broadcast.
		onStop();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because this runs on every stop, opening AddStockActivity from the follow button also
		// closes this prompt behind it.
		finish();// 销毁图层
	}

	/**
	 * 监听关注
	 */
	class AttentionOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addStock();
		}

	}

	/**
	 * 监听再看看
	 */
	class LookOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			sendStockBroadcast();
		}
	}

}
