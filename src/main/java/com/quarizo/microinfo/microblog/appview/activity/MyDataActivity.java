package com.quarizo.microinfo.microblog.appview.activity;

/**
 * 我的资料
 * 
 * @deprecated 此类已经过时
 */
@Deprecated
public class MyDataActivity {

}
