/*
 * Guide screen built from the mi_guide_page layout, where tapping the "add now" text opens
 * AddStockActivity. When the user comes back to it and DataCache already holds at least one stock,
 * it moves on to MiTabStyleActivity.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.microblog.appview.activity.AddStockActivity;

/**
 * 导航页
 *
 *
 */
public class MiGuidePageActivity extends BaseActivity {
	
	private TextView nowAdd;

	public MiGuidePageActivity() {
		setLayoutResID(R.layout.mi_guide_page);
	}

	@Override
	public void initView() {
		nowAdd = (TextView) findViewById(R.id.mi_guide_page_text_now_add);
	}

	@Override
	public void initListener() {
		nowAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AddStockActivity.class));
			}
		});
	}

	@Override
	public void onCreateBody() {
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The check runs on restart rather than on create, so the switch happens after returning
		// from AddStockActivity; this screen is not finished and stays underneath.
		if(DataCache.getInstance().myStock != null && DataCache.getInstance().myStock.size() > 0){
			startActivity(new Intent(getApplicationContext(), MiTabStyleActivity.class));
		}
	}

}
