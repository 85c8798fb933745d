/*
 * Shows the about_us layout with the title turned off through BaseActivity's constructor setters;
 * its three lifecycle hooks do nothing.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;

public class AboutUsActivity extends BaseActivity{
		
	public AboutUsActivity(){
		setLayoutResID(R.layout.about_us);
		setTitleFlag(false);
	}
	
	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}
	
	@Override
	public void onCreateBody() {
	}
	
}
