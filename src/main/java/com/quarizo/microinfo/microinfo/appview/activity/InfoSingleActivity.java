/*
 * Empty single-article screen: all three BaseActivity hooks are overridden with no body, so it
 * adds nothing of its own.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import com.quarizo.microinfo.base.BaseActivity;

/**
 * 资讯单页
 */
public class InfoSingleActivity extends BaseActivity{
	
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
