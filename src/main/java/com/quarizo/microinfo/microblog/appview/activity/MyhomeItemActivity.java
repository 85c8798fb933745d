/*
 * Sets the myhome_item layout in its constructor and adds no views, listeners or body logic of its
 * own.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;

public class MyhomeItemActivity extends BaseActivity {

	@Override
	public void initListener() {
		
	}

	@Override
	public void initView() {
		
	}

	public MyhomeItemActivity() {
		setLayoutResID(R.layout.myhome_item);
	}

	@Override
	public void onCreateBody() {
		
	}

}
