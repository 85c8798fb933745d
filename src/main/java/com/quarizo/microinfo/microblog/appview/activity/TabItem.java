/*
 * An empty Activity subclass with no behavior of its own.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;

public class TabItem extends Activity {

}
