package com.quarizo.microinfo.microblog.appview.activity;

/**
 * 我的微博类
 */
@Deprecated
public class MyMicroblogActivity {
}
