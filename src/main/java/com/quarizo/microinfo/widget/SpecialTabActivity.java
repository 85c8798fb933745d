/*
 * Hosts tabs whose indicators are an icon plus a title and whose content is an activity started
 * from an Intent. Callers must get an Intent from getNewIntent before addNewTab, since addNewTab
 * sets the target class on that stored Intent. setTabChildBackground stores per-tab backgrounds
 * that setTabWidgetHeight applies, by index, to the tabs already added.
 */
package com.quarizo.microinfo.widget;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarizo.microinfo.R;

public class SpecialTabActivity extends TabActivity {
	private Intent mIntent;
	private Integer[] backgroundRes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void addNewTab(String tabTitle, Class<?> cls, String tag) {
		// 填充特例所用Layout
		RelativeLayout tabIndicator = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, this.getTabHost().getTabWidget(), false);

		// Relies on the child order in tab_indicator: the image first, the text second.
		ImageView tabTitleImg = (ImageView) tabIndicator.getChildAt(0);
		TextView tabTitleText = (TextView) tabIndicator.getChildAt(1);
		tabTitleImg.setImageResource(R.drawable.new_msg);
		tabTitleText.setText(tabTitle);

		// 配置Tab
		TabHost.TabSpec tabSpec = this.getTabHost().newTabSpec(tag)
				.setIndicator(tabIndicator)
				.setContent(mIntent.setClass(this, cls));
		this.getTabHost().addTab(tabSpec);
	}

	/**
	 * 设置Tab高度
	 */
	public void setTabWidgetHeight(int height) {
		TabWidget tabWidget = this.getTabHost().getTabWidget();
		tabWidget.setMinimumHeight(30);
		// Only tabs added before this call are resized, so it must run after the addNewTab calls.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = height;
			tabWidget.getChildAt(i).getLayoutParams().width = 20;

			if (backgroundRes != null) {
				// A background array shorter than the tab count throws on the first missing index;
				// that is caught and logged, so later tabs keep their default background while
				// their height and width are still set.
				try {
					tabWidget.getChildAt(i).setBackgroundResource(
							backgroundRes[i]);
				} catch (Exception e) {
					Log.e("PGK::", "tabs background count < tabs count");
				}
			}
		}
	}

	/**
	 * 设置Tab背景 background count must more then tab count (not less)
	 */
	public void setTabChildBackground(Integer[] background) {
		this.backgroundRes = background;
	}

	public Intent getNewIntent() {
		mIntent = new Intent();
		return mIntent;
	}

}
