/*
 * Hosts four child activities in a bottom TabHost and keeps the shared title bar and the tab
 * backgrounds in step with the selected tab. onCreate inflates the layout, initView finds the
 * views and registers a broadcast receiver, and onCreateBody adds and decorates the tabs. Only
 * after that is the change listener attached, the first tab selected and a background service
 * started. The receiver toggles the tab bar, clears a notification and refreshes the new-message
 * dot from DataCache, or switches tab. The options menu offers feedback, help, about and exit, and
 * its feedback text uses the same format as the settings list.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.IBaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.microblog.appview.activity.AboutUsActivity;
import com.quarizo.microinfo.microblog.appview.activity.HelpActivity;
import com.quarizo.microinfo.microblog.appview.activity.MyStockActivity;
import com.quarizo.microinfo.microblog.appview.activity.ProChooseActivity;
import com.quarizo.microinfo.microblog.appview.activity.ReleaseTwitterActivity;
import com.quarizo.microinfo.microinfo.appview.services.MicroinfoService;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.Constant;

import org.apache.commons.lang.StringUtils;

public class MiTabStyleActivity extends ActivityGroup implements IBaseActivity {
	/**
	 * Static, so it holds the TabHost from whichever instance last ran initView. The listener and
	 * the receiver read it through this field.
	 */
	public static TabHost tab_host;
	private MReceiver refReceiver;

	// 标题
	public TextView titleLeftBtn;
	public TextView titleText;
	public TextView titleRightBtn;
	private RelativeLayout layoutTitle;

	/**
	 * Each value is the index at which onCreateBody adds that tab, and also the indicator child
	 * index in the TabWidget.
	 */
	final int TAB_STOCK = 0, TAB_SHARES = 1, TAB_SHOP = 2, TAB_SETTING = 3;

	// 提醒显示、隐藏的刷新广播
	private Intent intentStock;
	
	/**
	 * Menu item ids, shared by onCreateOptionsMenu and onOptionsItemSelected.
	 */
	static final int SUGGESTION = 11, HELP = 12,
			ABOUT = 13, LOGOUT = 14,EXIT = 15;

	public MiTabStyleActivity() {
		// Its action is one of those the receiver handles, so the delayed broadcast from
		// refreshNum comes back here. The receiver then runs getNew with no extras.
		intentStock = new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity");
	}

	/**
	 * 初始化成员
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A window feature must be requested before setContentView, so this order cannot
			// change.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bottomtab);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			initView();
			initListener();
			onCreateBody();
			// 完成主体的创建

			tab_host.setOnTabChangedListener(tabChangeListener); // Tab切换监听器
			// Adding the first tab already makes index 0 current, and selecting the current index
			// again does nothing. Going to TAB_SHOP first and then back makes the listener fire
			// and repaint for the stock tab.
			tab_host.setCurrentTab(TAB_SHOP);
			tab_host.setCurrentTab(TAB_STOCK);
			changeTitle(TAB_STOCK);

			Intent intent = new Intent();
			intent.setClass(MiTabStyleActivity.this, MicroinfoService.class);
			// Runs on every onCreate, so each recreation starts the service again.
			startService(intent);
			
		} catch (Exception e) {
		}

	}
	/**
	 * Tab切换监听器
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {

			// Repaints every indicator. The current one gets the light background and its title,
			// the others get the "no" background. An index above 3 keeps drawbleRes at 0, which
			// removes its background.
			for (int i = 0; i < tab_host.getTabWidget().getChildCount(); i++) {
				View tabView = tab_host.getTabWidget().getChildAt(i);
				int drawbleRes = 0;
				if (tab_host.getCurrentTab() == i) {
					// 选中
					switch (i) {
					case TAB_STOCK:
						drawbleRes = R.drawable.bom_tab_bg_light;
						break;
					case TAB_SHARES:
						drawbleRes = R.drawable.bom_tab_bg_light;
						// 切换到我的股策页面时，延时发送刷新广播
						refreshNum();
						break;
					case TAB_SHOP:
						drawbleRes = R.drawable.bom_tab_bg_light;
						break;
					case TAB_SETTING:
						drawbleRes = R.drawable.bom_tab_bg_light;
						break;
					default:
						break;
					}
					tabView.setBackgroundResource(drawbleRes);
					changeTitle(i);
				} else {
					// 未选中
					switch (i) {
					case TAB_STOCK:
						drawbleRes = R.drawable.bot_tab_bg_no;
						break;
					case TAB_SHARES:
						drawbleRes = R.drawable.bot_tab_bg_no;
						break;
					case TAB_SHOP:
						drawbleRes = R.drawable.bot_tab_bg_no;
						break;
					case TAB_SETTING:
						drawbleRes = R.drawable.bot_tab_bg_no;
						break;
					default:
						break;
					}
					tabView.setBackgroundResource(drawbleRes);
				}
			}
		}

	};

	/**
	 * 初始化
	 */
	@Override
	public void initView() {
		tab_host = (TabHost) findViewById(R.id.funzz_home_tab_host);
		titleLeftBtn = (TextView) findViewById(R.id.bottontab_text_left);
		titleText = (TextView) findViewById(R.id.bottontab_text_centre);
		titleRightBtn = (TextView) findViewById(R.id.bottontab_text_right);
		layoutTitle = (RelativeLayout) findViewById(R.id.bottomtab_layout_title);
		// An inner receiver bound to this instance; it is unregistered in onDestroy.
		refReceiver = this.new MReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarizo.microinfo.R.miMystockShowHiddenTab");
		filter.addAction("com.quarizo.microinfo.R.miMystockShowHiddenTab");
		filter.addAction("com.quarizo.microinfo.microinfo.MiTabStyleActivity");
		filter.addAction("com.quarizo.microinfo.microinfo.MiTabStyleActivity_selectStore");
		filter.addAction("com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity");
		// Only senders holding Constant.BROADCAST_PERMISSION get through. A null handler makes
		// onReceive run on the main thread.
		registerReceiver(refReceiver, filter, Constant.BROADCAST_PERMISSION, null);
	}

	@Override
	public void initListener() {
		titleLeftBtn.setOnTouchListener(Utils.getTouchScale(this));
		titleRightBtn.setOnTouchListener(Utils.getTouchScale(this));
	}

	@Override
	public void onCreateBody() {
		// Must run before addTab, because tab content given as an Intent is started through the
		// local activity manager.
		tab_host.setup(getLocalActivityManager());
		// 加载标签
		// 股策微商圈
		TabHost.TabSpec stockSpec = tab_host.newTabSpec("TAB_STOCK_Spec");
		// The indicator text is empty; what shows is the badge-and-icon view added below.
		stockSpec.setIndicator("");
		Intent stockIntent = new Intent(this, MyStockActivity.class);
		stockIntent.putExtra("wherefrom", "MiTab");
		stockSpec.setContent(stockIntent);
		tab_host.addTab(stockSpec);
		// 我的股策
		TabHost.TabSpec sharesSpec = tab_host.newTabSpec("TAB_SHARES_Spec");
		sharesSpec.setIndicator("");
		Intent sharesIntent = new Intent(this, MiMyCategorysActivity.class);
		sharesSpec.setContent(sharesIntent);
		tab_host.addTab(sharesSpec);
		// 股策商城
		TabHost.TabSpec shopSpec = tab_host.newTabSpec("TAB_SHOP_Spec");
		shopSpec.setIndicator("");
		shopSpec.setContent(new Intent(this, StrandsShopActivity.class));
		tab_host.addTab(shopSpec);
		// 设置
		TabHost.TabSpec settingSpec = tab_host.newTabSpec("TAB_SETTING_Spec");
		settingSpec.setIndicator("");
		settingSpec.setContent(new Intent(this, MiSettingActivity.class));
		tab_host.addTab(settingSpec);

		// 设置样式
		TabWidget tabWidget = tab_host.getTabWidget();
		RelativeLayout tabChildView;
		// 股策微商圈
		tabChildView = ((RelativeLayout) tabWidget.getChildAt(TAB_STOCK));
		tabChildView.setBackgroundResource(R.drawable.bom_tab_bg_light); // 默认选中
		tabChildView.addView(composeLayout(R.drawable.new_msg,
				R.drawable.mi_tab_icon_stock));
		tabChildView.setGravity(Gravity.CENTER);
		// 我的股策
		tabChildView = ((RelativeLayout) tabWidget.getChildAt(TAB_SHARES));
		tabChildView.setBackgroundResource(R.drawable.bom_tab_bg_light);
		tabChildView.addView(composeLayout(R.drawable.new_msg,
				R.drawable.mi_tab_icon_my_shares));
		tabChildView.setGravity(Gravity.CENTER);
		// 股策商城
		tabChildView = ((RelativeLayout) tabWidget.getChildAt(TAB_SHOP));
		tabChildView.setBackgroundResource(R.drawable.bom_tab_bg_light);
		tabChildView.addView(composeLayout(R.drawable.new_msg,
				R.drawable.mi_tab_icon_strands_shop));
		tabChildView.setGravity(Gravity.CENTER);
		// 设置
		tabChildView = ((RelativeLayout) tabWidget.getChildAt(TAB_SETTING));
		tabChildView.setBackgroundResource(R.drawable.bom_tab_bg_light);
		tabChildView.addView(composeLayout(R.drawable.new_msg,
				R.drawable.mi_tab_icon_setting));
		tabChildView.setGravity(Gravity.CENTER);
		// 标题样式
		tab_host.setPadding(tab_host.getPaddingLeft(), tab_host
				.getPaddingTop(), tab_host.getPaddingRight(), tab_host
				.getPaddingBottom() - 9);

		// Each indicator is fixed at 75 by 55 pixels, gets the touch-scale effect and a flat
		// tab_background colour. The colour lasts until the listener repaints the indicators.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().width = 75;// 设置宽度
			tabWidget.getChildAt(i).getLayoutParams().height = 55;// 设置高度
			tabWidget.getChildAt(i).setOnTouchListener(
					Utils.getTouchScale(this));
			tabWidget.getChildAt(i).setBackgroundResource(
					R.color.tab_background);
		}
	}

	/**
	 * 组装控件
	 * 
	 * @param nsgRes
	 * @param imgRes
	 * @return
	 */
	public View composeLayout(int nsgRes, int imgRes) {
		View v;
		// Inflated with a null parent; the caller adds it to the indicator.
		v = getLayoutInflater().inflate(R.layout.bottom_tab_item, null);
		ImageView newMsgImg = (ImageView) v
				.findViewById(R.id.tab_item_new_msg_img);
		ImageView img = (ImageView) v.findViewById(R.id.tab_item_img);
		newMsgImg.setImageResource(nsgRes);
		img.setImageResource(imgRes);
		// Pushes the icon 4 pixels down from its layout padding.
		img.setPadding(img.getPaddingLeft(), img.getPaddingTop() + 4, img
				.getPaddingRight(), img.getPaddingBottom());
		return v;
	}

	/**
	 * 修改控件
	 * 
	 * @param imgRes
	 * @param v
	 * @return
	 */
	public View modifyLayout(int imgRes, View v) {
		// Replaces only the icon; the badge image is left as it was.
		ImageView img = (ImageView) v.findViewById(R.id.tab_item_img);
		img.setImageResource(imgRes);
		return v;
	}

	/**
	 * 切换页面，改变标题
	 * 
	 * @param tabId
	 */
	public void changeTitle(int tabId) {
		switch (tabId) {
		case TAB_STOCK:
			// The stock tab hides the whole title bar. The other three show only the centre text
			// with their own string.
			layoutTitle.setVisibility(View.GONE);
			break;
		case TAB_SHARES:
			layoutTitle.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.mi_my_category);
			titleLeftBtn.setVisibility(View.INVISIBLE);
			titleRightBtn.setVisibility(View.INVISIBLE);
			break;
		case TAB_SHOP:
			layoutTitle.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.mi_category_store);
			titleLeftBtn.setVisibility(View.INVISIBLE);
			titleRightBtn.setVisibility(View.INVISIBLE);
			break;
		case TAB_SETTING:
			layoutTitle.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.mi_set_custom_option);
			titleLeftBtn.setVisibility(View.INVISIBLE);
			titleRightBtn.setVisibility(View.INVISIBLE);
			break;
		}

		// Reassigned on every call, always to open ProChooseActivity.
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MiTabStyleActivity.this,
						ProChooseActivity.class));
			}
		});
	}

	/**
	 * 创建menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Order values 1, 2, 3 and 5 set the order in which the items are shown.
		menu.add(0, SUGGESTION, 1, "意见").setIcon(R.drawable.menu_suggestion);
		menu.add(0, HELP, 2, "帮助").setIcon(R.drawable.menu_help);
		menu.add(0, ABOUT, 3, "关于").setIcon(R.drawable.menu_about);
		menu.add(0, EXIT, 5, "离开").setIcon(R.drawable.menu_exit);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * menu点击效果响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case ABOUT:
			startActivity(new Intent(getApplicationContext(),
					AboutUsActivity.class));
			return true;
		case HELP:
			startActivity(new Intent(getApplicationContext(),
					HelpActivity.class));
			return true;
		case SUGGESTION:
			Intent intent = new Intent(getApplicationContext(),
					ReleaseTwitterActivity.class);
			Bundle b = new Bundle();
			// Same summary as the settings list. If the package name is not found, the compose
			// screen opens without "stockName".
			try {
				ConnectivityManager nw = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo netinfo = nw.getActiveNetworkInfo();
				// 无网络时类型为空
				String netType = netinfo != null ? netinfo.getTypeName() : "";
				StringBuilder sb = new StringBuilder();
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
			return true;
		case LOGOUT:
			Utils.logoutPop(this);
			return true;
		case EXIT:
			Utils.exitPop(MiTabStyleActivity.this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void getNew() {
		// The badge on TAB_SHARES shows only if some category has a positive notification sum and
		// auto-remind is on. Example: sums [0, 2] with remind on show it. The same sums with
		// remind off, or an empty or null list, hide it.
		if (DataCache.getInstance().serviceList != null
				&& DataCache.getInstance().serviceList.size() > 0) {
			boolean hasNew = false;
			for (CategoryEntity ce : DataCache.getInstance().serviceList) {
				if (ce.getNotifactionSum() > 0) {
					// Auto-remind is read only once a positive sum has been found.
					if (Utils.getAutoRemind(getApplicationContext())) {
						hasNew = true;
						break;
					}
				}
			}
			if (hasNew) {
				tabMsgSwitcher(TAB_SHARES, true);
			} else {
				tabMsgSwitcher(TAB_SHARES, false);
			}
		} else {
			tabMsgSwitcher(TAB_SHARES, false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in initView.
		unregisterReceiver(refReceiver);
	}

	class MReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("com.quarizo.microinfo.R.miMystockShowHiddenTab"
						.equals(action)) {
					// 切换底部标签栏的显示、隐藏
					switch (tab_host.getTabWidget().getVisibility()) {
					case View.VISIBLE:
						tab_host.getTabWidget().setVisibility(View.GONE);
						break;

					case View.GONE:
						tab_host.getTabWidget().setVisibility(View.VISIBLE);
						break;
					}
				} else if ("com.quarizo.microinfo.microinfo.MiTabStyleActivity"
						.equals(action)) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						String catalogId = bundle.getString("catalogId");
						if (!StringUtils.isEmpty(catalogId)) {
							// catalogId is used directly as the notification id. A non-numeric
							// value throws, and the catch below then skips getNew.
							clearNotification(Integer.parseInt(catalogId));
						}
					}
					getNew();
				} else if ("com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity"
						.equals(action)) {
					// Used by other screens to jump straight to the my-categories tab.
					tab_host.setCurrentTab(TAB_SHARES);
				} else if ("com.quarizo.microinfo.microinfo.MiTabStyleActivity_selectStore"
						.equals(action)) {
					tab_host.setCurrentTab(TAB_SHOP);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清除通知栏信息
	 * 
	 * @param notification_id
	 */
	public void clearNotification(int notification_id) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the notification posted under this id.
		notificationManager.cancel(notification_id);
	}
	
	/**
	 * 延时3秒后发送刷新广播
	 */
	private void refreshNum() {
		// A new thread starts on every switch to TAB_SHARES. If it is interrupted during the
		// sleep, no broadcast is sent.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
					sendBroadcast(intentStock);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * tab mini消息图片显示，以及隐藏
	 */
	private void tabMsgSwitcher(int tabIndex,boolean show) {
		// The badge is looked up inside the indicator at tabIndex. If that indicator has no badge
		// view, nothing changes.
		View v = tab_host.getTabWidget().getChildAt(tabIndex).findViewById(R.id.tab_item_new_msg_img);
		if(v!=null){
			if(show){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.GONE);
			}
		}
	}
}
