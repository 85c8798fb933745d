package com.quarizo.microinfo.microblog.appview.activity;

/**
 * 我的收藏列表
 * 
 * @deprecated 此类已经过时
 */
@Deprecated
public class MyCollectionActivity {

}
