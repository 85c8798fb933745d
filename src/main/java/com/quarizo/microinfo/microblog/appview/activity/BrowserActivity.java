/*
 * Shows an in-app WebView browser that opens the web mail page for the address given in the
 * "email" extra. getAddress turns that address into a URL, initView finds the views and installs
 * the WebView clients, and onCreateBody loads the page. Each followed link is kept in url, which
 * feeds the address bar and the external-browser button. Progress callbacks keep the progress bar
 * and the back/forward button images current. When a loaded link contains the account-activation
 * path, the login screen opens, and only the first such match does this.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.utils.Utils;

/**
 * 内置浏览器，用于打开邮箱页面
 */
public class BrowserActivity extends BaseActivity {

    private WebView contentWv;
    private EditText addressEt;
    private ImageView backIv, goIv, refreshIv, moreIv;
    private LinearLayout progressBar;
    /**
     * Starts as the mail URL from getAddress and is replaced by every link caught in
     * shouldOverrideUrlLoading; redirects handled inside the WebView do not change it.
     */
    private String url;
    /**
     * Latches true after the first activation match so LoginActivity is started once per browser
     * screen.
     */
    private boolean activated = false;

    public BrowserActivity() {
        super();
        this.setLayoutResID(R.layout.browser);
        this.setTitleFlag(false);
    }

    @Override
    public void initListener() {
        addressEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field starts unfocusable in initView; a tap makes it focusable so the
                // address can be edited.
                addressEt.setFocusable(true);
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentWv.canGoBack()) {
                    contentWv.goBack();
                }
            }
        });

        goIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentWv.canGoForward()) {
                    contentWv.goForward();
                }
            }
        });

        refreshIv.setOnTouchListener(Utils.getTouchScale(this));
        refreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentWv.reload();
            }
        });

        moreIv.setOnTouchListener(Utils.getTouchScale(this));
        // Sends the last URL seen to the stock browser component by name, or to any browser when
        // that component is absent.
        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                it.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
                if (getPackageManager().resolveActivity(it, 0) == null) {
                    it.setComponent(null);
                }
                startActivity(it);
            }
        });

    }

    @Override
    public void initView() {
        // The starting intent must carry extras, since data is used without a null check; a
        // missing "email" value still works through getAddress's default.
        Bundle data = this.getIntent().getExtras();
        String email = data.getString("email");
        Log.d("PGK_BB", "BroeserActivity--->" + email);
        url = getAddress(email);
        addressEt = (EditText) findViewById(R.id.browser_address_et);
        contentWv = (WebView) findViewById(R.id.browser_content_wb);
        backIv = (ImageView) findViewById(R.id.browser_back_img);
        goIv = (ImageView) findViewById(R.id.browser_go_img);
        refreshIv = (ImageView) findViewById(R.id.browser_refresh_img);
        moreIv = (ImageView) findViewById(R.id.browser_more_img);
        progressBar = (LinearLayout) findViewById(R.id.browser_layout_progressBar);
        addressEt.setFocusable(false);

        contentWv.getSettings().setJavaScriptEnabled(true);
        contentWv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        contentWv.getSettings().setSupportZoom(true);
        contentWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        contentWv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Values from 2 to 99 count as loading: the bar shows, and controlBtn refreshes
                // the arrows and then overwrites the address text with the url field.
                if (progress > 1 && progress < 100) {
                    addressEt.setText(view.getUrl());
                    controlBtn();
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Checks the last link followed, not view.getUrl(). Once the page finishes
                    // loading, the first match opens the login screen.
                    if (!activated && url.contains("http://microblog.example/users/active")) {
                        activated = true;
                        startActivity(new Intent(BrowserActivity.this, LoginActivity.class));
                        showToast(R.string.activate_success);
                    }
                }
                // Activity progress runs from 0 to 10000, so WebView's 0–100 is scaled; 45 becomes
                // 4500.
                BrowserActivity.this.setProgress(progress * 100);
                super.onProgressChanged(view, progress);
            }
        });

        contentWv.setWebViewClient(new WebViewClient() {
            // Returning true after loading the link in this same view keeps navigation inside the
            // WebView and records the link in url.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BrowserActivity.this.url = url;
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onCreateBody() {
        // Panning the window keeps the address field visible above the soft keyboard without
        // resizing the WebView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        contentWv.loadUrl(url);
    }

    /**
     * Chooses enabled or greyed arrow images from the WebView history; greyed arrows get the local
     * getTouchScale listener instead of the shared scale effect.
     */
    private void controlBtn() {
        addressEt.setText(url);
        if (contentWv.canGoBack()) {
            backIv.setImageResource(R.drawable.arrows_left_o);
            backIv.setOnTouchListener(Utils.getTouchScale(this));
        } else {
            backIv.setImageResource(R.drawable.arrows_left_f);
            backIv.setOnTouchListener(getTouchScale());
        }
        if (contentWv.canGoForward()) {
            goIv.setImageResource(R.drawable.arrows_right_o);
            goIv.setOnTouchListener(Utils.getTouchScale(this));
        } else {
            goIv.setImageResource(R.drawable.arrows_right_f);
            goIv.setOnTouchListener(getTouchScale());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back steps through the WebView history first and only leaves the screen once no earlier
        // page remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && contentWv.canGoBack()) {
            contentWv.goBack();
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * @param email
     * @return 根据邮箱地址来定义要打开的邮箱页面
     */
    private String getAddress(String email) {
        StringBuilder sb = new StringBuilder("http://mail.");
        if (email != null && email.length() > 0) {
            String addressStr = email.substring(email.lastIndexOf("@") + 1, email.length()).replace("vip.", "");
            sb.append(addressStr);
        } else
            sb.append("163.com/");
        return sb.toString();
    }

    /**
     * @return 不可用按钮的触摸监听，前进按钮提示没有前进页面
     */
    View.OnTouchListener getTouchScale() {
        // Every touch on a greyed arrow is consumed, and touches on the forward button also show a
        // toast saying there is no next page.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int id = v.getId();
                switch (id) {
                    case R.id.browser_go_img:
                        showToast("没有前进页面");
                        break;
                    default:
                        break;
                }

                // Returning true consumes the event before the view's click handling, so the
                // arrow's OnClickListener is never reached while this listener is set.
                return true;
            }
        };
    }

}
