/*
 * Preference screen for news settings, built from the mi_setting_information resource. The
 * preference framework stores the choices, and this activity passes selected events on to the
 * shared MiSettingInformationManager. Change events are heard only between onResume and onPause,
 * and clicks on two keys start manager actions.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.microinfo.manager.MiSettingInformationManager;

/**
 * 资讯设置：推送间隔、图片尺寸、提醒分类、清除缓存及各开关，由 MiSettingInformationManager 处理
 */
public class MiSettingInformationActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private MiSettingInformationManager msifm = MiSettingInformationManager.getMiSettingInformationManager();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//指定布局文件
		addPreferencesFromResource(R.layout.mi_setting_information);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key) {
		// Only these two keys are passed on; a change to any other preference is stored without a
		// call here.
		if ("download_image_size".equals(key)) {
			msifm.getDownloadImageSize(getApplicationContext());
		} else if ("interval".equals(key)) {
			msifm.getInterval(getApplicationContext());
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if ("remind_category".equals(key)) {
			msifm.remindCatgory(this);
		} else if ("clear_cache".equals(key)) {
			msifm.clearCache(this);
		}
		// Returning false lets the framework go on with its default click handling for the
		// preference.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// 读取保存的提醒分类，供提醒分类对话框显示
		msifm.getStockMsgsFlags(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so no change is delivered to
		// a paused activity.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
