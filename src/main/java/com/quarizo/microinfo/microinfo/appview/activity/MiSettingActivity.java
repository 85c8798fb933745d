/*
 * Shows four fixed entries in a list and opens a different screen for each tapped row. The
 * constructor hands over the layout id, initView finds the list, initListener routes clicks to
 * onClickListView, and onCreateBody builds the row maps with setData before setView binds them
 * through a SimpleAdapter. initListener and setView both use listView, so initView must run before
 * either. The tapped row's position is the only link between the labels in setData and the
 * constants in onClickListView. The feedback row builds a device and network summary for the
 * compose screen, and Back opens an exit prompt.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.microblog.appview.activity.AboutUsActivity;
import com.quarizo.microinfo.microblog.appview.activity.ReleaseTwitterActivity;
import com.quarizo.microinfo.utils.Utils;

import java.util.HashMap;
import java.util.LinkedList;

public class MiSettingActivity extends BaseActivity {
	public BaseListView listView;

	// 填充数据
	public LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();

	// 填充数据
	private SimpleAdapter settingAdapter;

	/**
	 * These are row positions and must follow the label order in setData, or a tap opens the wrong
	 * screen.
	 */
	private final int SETTING = 0;
	private final int USINGHELP = 1;
	private final int FEEDBACK = 2;
	private final int ABOUT_OUR = 3;

	/**
	 * Never changed here, so Back always goes to the exit prompt.
	 */
	private boolean backExitFlag = true; // 返回键退出

	/**
	 * 构造方法
	 */
	public MiSettingActivity() {
		// Runs in the constructor, before any lifecycle callback of the activity.
		setLayoutResID(R.layout.mi_setting);
	}


	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the adapter position is used; the row id is ignored.
				onClickListView(position);
			}
			
			
		});
	}

	@Override
	public void initView() {
		listView = ((BaseListView) findViewById(R.id.mi_setting_view_list));
		// The height is in pixels, not dp.
		listView.setDividerHeight(10);
	}

	// 业务入口
	@Override
	public void onCreateBody() {
		setData();
		setView();
	}

	// 组装数据
	public void setData() {
		String[] settingStr = new String[] { "设置", "使用帮助", "意见反馈",
				"关于我们" };

		// Appends to listData without clearing it, so each extra call adds another four rows.
		for (String str : settingStr) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// This key must match the from-key in setView, or the row text stays empty.
			map.put("settingName", str);
			listData.add(map);
		}
	}

	public void setView() {
		int[] miSettingInt = new int[] { R.id.mi_setting_item_text_name };
		String[] miSettingStr = new String[] { "settingName", };
		// SimpleAdapter pairs each from-key with the view id at the same index, so "settingName"
		// fills mi_setting_item_text_name.
		settingAdapter = new SimpleAdapter(this, listData,
				R.layout.mi_setting_item, miSettingStr, miSettingInt);
		listView.setAdapter(settingAdapter);
	}

	public void onClickListView(int position) {
		// Positions outside 0 to 3 fall to default and do nothing.
		switch (position) {
		case SETTING:
			startActivity(new Intent(getApplicationContext(),
					MiSettingInformationActivity.class));
			break;
		case USINGHELP:
			startActivity(new Intent(getApplicationContext(),
					MiHelpActivity.class));
			break;
		case FEEDBACK:
			Intent intent = new Intent(getApplicationContext(),
					ReleaseTwitterActivity.class);
			Bundle b = new Bundle();
			try {
				ConnectivityManager nw = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				final NetworkInfo netinfo = nw.getActiveNetworkInfo();
				// 无网络时类型为空
				String netType = netinfo != null ? netinfo.getTypeName() : "";
				Log.i("netWork type", netType);
				// Builds "<versionName> <model> <release>_<netType>" followed by the feedback tag.
				// With no network the type is empty, so the "_" runs straight into the tag.
				StringBuilder sb = new StringBuilder();
				// If the package name is not found, the bundle stays empty but the compose screen
				// still opens, without "stockName".
				sb.append(getPackageManager().getPackageInfo("com.quarizo.microinfo", 0).versionName);
				sb.append(" ").append(Build.MODEL);
				sb.append(" ").append(Build.VERSION.RELEASE);
				sb.append("_").append(netType);
				sb.append("#意见反馈# @示例官方账号");
				b.putString("stockName",sb.toString());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			intent.putExtras(b);
			startActivity(intent);
			break;
		case ABOUT_OUR:
			startActivity(new Intent(getApplicationContext(),
					AboutUsActivity.class));
			break;
		default:
			break;
		}
	}
	

	/** 按back键 *************************************************** */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and shows the exit prompt. Any other key goes to super, but false is
		// returned whatever super decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && backExitFlag) {
			Utils.exitPop(this);
			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return false;
		}
	}
}
