/*
 * A full-screen guide page that shows mi_help without a title bar and keeps the display on while
 * it is visible. It closes as soon as the user taps either the surrounding layout or the image.
 * Both listeners go through onClickView, which finishes the activity.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarizo.microinfo.R;

//引导页面
public class HelpActivity extends Activity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Window features have to be requested before setContentView; Android throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mi_help);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Assigning the flags, rather than OR-ing them in, leaves FLAG_KEEP_SCREEN_ON as the
        // window's only flag.
        wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        wl.alpha = 1.0f;
        window.setAttributes(wl);
        
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.mi_help_layout);
        ImageView iv = (ImageView) findViewById(R.id.mi_help_image);
        
        rl.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onClickView();
            }
        });
        iv.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                onClickView();
            }
        });
    }
    
    private void onClickView()
    {
        // Finishing returns the user to whatever screen started this guide.
        this.finish();
    }
}
