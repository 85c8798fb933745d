/*
 * Menu screen listing four fixed entries, each with an icon, a label and the same arrow drawable,
 * and opening the matching screen when a row is tapped. display builds the row maps through
 * setListView and binds them with a SimpleAdapter; the click listener forwards the row position to
 * getActivity, whose switch keys are the position constants. The back key is consumed and opens
 * ProChooseActivity instead of leaving the screen.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 其他选项
 */
public class MoreOptionsActivity extends BaseActivity {
	private ListView listView;// 列表
	private List<HashMap<String, Object>> moreOptionsList;// 数据

	/**
	 * Row positions in the order setListView adds the rows; the name array and these values must
	 * change together.
	 */
	private final int MY_PROFILE = 0;
	private final int BROWSING = 1;
	private final int SOLUTION_DISH_HALL = 2;
	private final int RECOMMEND_TOPIC = 3;

	public MoreOptionsActivity() {
		setLayoutResID(R.layout.moreoptions);
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d("D", "点击了" + position);
				getActivity(position);
			}
		});
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.moreoptions_view_list);

	}

	@Override
	public void onCreateBody() {
		display();
	}

	/**
	 * 显示列表
	 * 
	 */
	public void display() {
		String[] moreOptionsString = new String[] { "icon", "name", "logo" };
		setListView();// 获得数据
		// The key array and the view id array are matched by index: icon, name and logo fill the
		// icon image, the name text and the logo image.
		SimpleAdapter moreOptionsAdapter = new SimpleAdapter(
				getApplicationContext(), moreOptionsList,
				R.layout.moreoptions_item, moreOptionsString, new int[] {
						R.id.moreoptions_item_image_icon,
						R.id.moreoptions_item_text_name,
						R.id.moreoptions_item_image_logo });
		listView.setAdapter(moreOptionsAdapter);
	}

	/**
	 * 设置列表显示
	 * 
	 */
	public void setListView() {
		String[] name = { "我的资料", "随便看看", "设置", "推荐话题" };
		// Parallel to name; the loop indexes both arrays with the same i, so they must keep the
		// same length.
		int[] moreOptionsImageInt = { R.drawable.my_profile,
				R.drawable.browsing, R.drawable.more_option_setting,
				R.drawable.recommend_topic, };

		moreOptionsList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for (int i = 0; i < name.length; i++) {
			map = new HashMap<String, Object>();
			map.put("icon", moreOptionsImageInt[i]);
			map.put("name", name[i]);
			map.put("logo", R.drawable.left_triangular_selector);
			moreOptionsList.add(map);
		}

	}

	/**
	 * 根据position获得响应链接
	 * 
	 * @param position
	 *            位置
	 */
	public void getActivity(int position) {
		Intent intent = new Intent();
		switch (position) {
		case MY_PROFILE:
			// 我的资料
			intent.setClass(getApplicationContext(), PersonalDataActivity.class);
			startActivity(intent);
			
			break;
		case BROWSING:

			startActivity(new Intent(getApplicationContext(),
					RandomSeeActivity.class));

			break;
		// Position 2 is the 设置 row and opens SettingActivity.
		case SOLUTION_DISH_HALL:
			// 设置
			startActivity(new Intent(getApplicationContext(),
					SettingActivity.class));
			break;
		case RECOMMEND_TOPIC:

			startActivity(new Intent(getApplicationContext(),
					HotTopicActivity.class));

			break;

		// Positions past 3 start nothing.
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by opening ProChooseActivity, so this screen is not simply
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是退出键
			startActivity(new Intent(this, ProChooseActivity.class));
			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return false;
		}
	}
}
