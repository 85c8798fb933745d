/*
 * A minimal BaseActivity subclass that shows blank_layout; its listener, view and body hooks are
 * all empty.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;

public class DemoActivity extends BaseActivity
{

    public DemoActivity()
    {
        this.setLayoutResID(R.layout.blank_layout);
    }
    
    @Override
    public void initListener()
    {
        
    }

    @Override
    public void initView()
    {
        
    }

    @Override
    public void onCreateBody()
    {
        
    }

}
