package com.quarizo.microinfo.microblog.appview.activity;

/**
 * at我活动
 *
 */
@Deprecated
public class AtMeActivity{
}
