/*
 * Lists four product tiles, but onCreateBody finishes this page at once and starts
 * MiTabStyleActivity, so after creation the page hands straight over. The microblog and stock
 * tiles open TabStyleActivity or MiTabStyleActivity and finish this page. The other two tiles only
 * show a toast. The right title button opens the logout popup, and Back exits the app.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.utils.Utils;

public class ProChooseActivity extends BaseActivity {
	
	private RelativeLayout microblog, stockMsg, college, tradeManage;

	@Override
	public void initListener() {
		
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Utils.logoutPop(ProChooseActivity.this);
			}
		});
		microblog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish comes before startActivity, so the chooser does not stay in the back
				// stack.
				finish();
				startActivity(new Intent(getApplicationContext(),TabStyleActivity.class));
			}
		});
		stockMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(getApplicationContext(),MiTabStyleActivity.class));
			}
		});
		college.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile has no screen yet and only shows a toast, as does the trade tile
				// below.
				showToast("正在开发中…");
			}
		});
		tradeManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("正在开发中…");
			}
		});
	}

	@Override
	public void initView() {

		microblog = (RelativeLayout) findViewById(R.id.prochoose_lay_microblog);
		stockMsg = (RelativeLayout) findViewById(R.id.prochoose_lay_stock_msg);
		college = (RelativeLayout) findViewById(R.id.prochoose_lay_college);
		tradeManage = (RelativeLayout) findViewById(R.id.prochoose_lay_trade);
	}

	public ProChooseActivity() {
		setLayoutResID(R.layout.product_choose);
	}

	@Override
	public void onCreateBody() {
		// The exit button is set up even though the page finishes right after.
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.exit);
		//跳转至微信息界面
		finish();
		startActivity(new Intent(getApplicationContext(),MiTabStyleActivity.class));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back is consumed to exit the app. Other keys go to super, but false is returned
				// whatever super returns.
				exitApp(ProChooseActivity.this);
				return true;
			} else {
			super.onKeyDown(keyCode, event);
			return false;
		}
	}
}
