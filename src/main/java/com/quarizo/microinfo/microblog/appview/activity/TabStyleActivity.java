/*
 * Builds the app's main screen: a bottom bar of five tabs, each hosting its own child activity,
 * plus a shared title bar and an options menu. onCreate starts MsgService, then wires views and
 * the broadcast receiver, then creates the tabs, and must finish in that order because each step
 * uses what the previous one set up. Broadcasts reach MReceiver, which either posts to MHandler to
 * show or hide per-tab new-message dots from DataCache, toggles the tab bar, or sets skipMyStock
 * for onRestart to act on. The tab change listener repaints tab backgrounds and, through
 * changeTitle, sets the title bar for the selected tab.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.IBaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.Constant;

public class TabStyleActivity extends ActivityGroup implements IBaseActivity {

	/**
	 * Tab indices; they match the order in which onCreateBody adds the tabs, so they double as
	 * TabWidget child indices and as tab_host.getCurrentTab() values.
	 */
	final int TAB_HOME = 0;
	final int TAB_MSG = 1;
	final int TAB_STOCK = 2;
	final int TAB_SEARCH = 3;
	final int TAB_MORE = 4;

	//菜单列表
	static final int SUGGESTION = 11;
	/**
	 * Menu item ids passed to menu.add and matched in onOptionsItemSelected.
	 */
	static final int HELP = 12;
	static final int ABOUT = 13;
	static final int LOGOUT = 14;
	static final int EXIT = 15;

	/**
	 * Static, so it holds the host of the most recently created instance of this activity.
	 */
	public static TabHost tab_host;
	public TextView titleLeftBtn;
	public TextView titleText;
	public TextView titleRightBtn;
	private RelativeLayout layoutTitle;

	/**
	 * Posts to MHandler; it is created on the main thread in initView, so its messages are handled
	 * there.
	 */
	private Handler handler;
	private MReceiver refReceiver;

	/**
	 * Set by MReceiver on a personalDataSkip broadcast and consumed (reset) by onRestart.
	 */
	private boolean skipMyStock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//启动消息服务
		Intent i = new Intent();
		// The message service is started before any UI so the new-message broadcasts this screen
		// listens for can begin.
		i.setClass(this, MsgService.class);
		startService(i);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottomtab);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// initView must run first: initListener needs the title buttons and onCreateBody needs
		// tab_host.
		initView();
		initListener();
		onCreateBody();

		tab_host.setOnTabChangedListener(tabChangeListener);
		// After the first addTab the host already shows tab 0, and selecting the current tab again
		// does not fire the listener; jumping to the search tab first makes the switch to TAB_HOME
		// a real change, so the listener paints the backgrounds and title. It also creates the
		// search tab's activity.
		tab_host.setCurrentTab(TAB_SEARCH);
		tab_host.setCurrentTab(TAB_HOME);
		changeTitle(TAB_HOME);
	}


	/**
	 * For every tab child, gives the selected one the light background and calls changeTitle for
	 * it, and gives all others the plain background.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		public void onTabChanged(String tabId) {

			for (int i = 0; i < tab_host.getTabWidget().getChildCount(); i++) {
				View tabView = tab_host.getTabWidget().getChildAt(i);
				int drawbleRes = 0;
				if (tab_host.getCurrentTab() == i) {

					switch (i) {
						case TAB_HOME:
							drawbleRes = R.drawable.bom_tab_bg_light;
							break;
						case TAB_MSG:
							drawbleRes = R.drawable.bom_tab_bg_light;
							break;
						case TAB_STOCK:
							drawbleRes = R.drawable.bom_tab_bg_light;
							break;
						case TAB_SEARCH:
							drawbleRes = R.drawable.bom_tab_bg_light;
							break;
						case TAB_MORE:
							drawbleRes = R.drawable.bom_tab_bg_light;
							break;
					}

					tabView.setBackgroundResource(drawbleRes);
					changeTitle(i);
				} else {
					switch (i) {
						case TAB_HOME:
							drawbleRes = R.drawable.bot_tab_bg_no;
							break;
						case TAB_MSG:
							drawbleRes = R.drawable.bot_tab_bg_no;
							break;
						case TAB_STOCK:
							drawbleRes = R.drawable.bot_tab_bg_no;
							break;
						case TAB_SEARCH:
							drawbleRes = R.drawable.bot_tab_bg_no;
							break;
						case TAB_MORE:
							drawbleRes = R.drawable.bot_tab_bg_no;
							break;
					}
					tabView.setBackgroundResource(drawbleRes);
				}

			}
		}
	};

	/**
	 * Looks up the title views and tab host, creates the handler and registers the receiver for
	 * the three actions MReceiver handles.
	 */
	public void initView() {

		tab_host = (TabHost) findViewById(R.id.funzz_home_tab_host);
		titleLeftBtn = (TextView) findViewById(R.id.bottontab_text_left);
		titleText = (TextView) findViewById(R.id.bottontab_text_centre);
		titleRightBtn = (TextView) findViewById(R.id.bottontab_text_right);
		layoutTitle = (RelativeLayout) findViewById(R.id.bottomtab_layout_title);
		handler = new MHandler();
		refReceiver = new MReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarizo.microinfo.R.sysMsgNotity");
		filter.addAction("com.quarizo.microinfo.R.personalDataSkip");
		filter.addAction("com.quarizo.microinfo.R.mystockShowHiddenTab");
		// Only broadcasters holding Constant.BROADCAST_PERMISSION reach the receiver; it is
		// unregistered in onDestroy.
		registerReceiver(refReceiver, filter, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * Left title button opens ProChooseActivity, right one opens ReleaseTwitterActivity; both also
	 * get the shared touch-scale effect.
	 */
	public void initListener() {
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ProChooseActivity.class));
			}
		});
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), ReleaseTwitterActivity.class));
			}
		});
		titleLeftBtn.setOnTouchListener(Utils.getTouchScale(this));
		titleRightBtn.setOnTouchListener(Utils.getTouchScale(this));

	}

	/**
	 * Creates the five tabs in index order, each backed by its own activity through the local
	 * activity manager, then fills each tab child with an icon layout and sizes it.
	 */
	public void onCreateBody() {

		// setup with the activity manager is required before adding tabs whose content is an
		// Intent.
		tab_host.setup(this.getLocalActivityManager());
		TabSpec TAB_HOME_Spec = tab_host.newTabSpec("TAB_HOME_Spec");

		TAB_HOME_Spec.setIndicator("");

		Intent myHomeIntent = new Intent(this, MyhomeActivity.class);
		Bundle myHomeBundle = new Bundle();
		// Home and search receive a logoRadio extra so their activities know which page they are
		// serving.
		myHomeBundle.putInt("logoRadio", Constant.LOGORADIO_HOME_PAGE);
		myHomeIntent.putExtras(myHomeBundle);

		TAB_HOME_Spec.setContent(myHomeIntent);
		tab_host.addTab(TAB_HOME_Spec);

		TabSpec TAB_MESSAGE_Spec = tab_host.newTabSpec("TAB_MESSAGE_Spec");
		TAB_MESSAGE_Spec.setIndicator("");
		TAB_MESSAGE_Spec.setContent(new Intent(this, MyMsgActivity.class));
		tab_host.addTab(TAB_MESSAGE_Spec);

		TabSpec TAB_STOCK_Spec = tab_host.newTabSpec("TAB_STOCK_Spec");
		TAB_STOCK_Spec.setIndicator("");
		TAB_STOCK_Spec.setContent(new Intent(this, MyStockActivity.class));
		tab_host.addTab(TAB_STOCK_Spec);

		TabSpec TAB_SEARCH_Spec = tab_host.newTabSpec("TAB_SEARCH_Spec");
		TAB_SEARCH_Spec.setIndicator("");

		// 给Search Intent中添加数据
		Intent searchTwitterIntent = new Intent(this, SearchActivity.class);
		Bundle searchTwitterBundle = new Bundle();
		searchTwitterBundle.putInt("logoRadio", Constant.LOGORADIO_SEARCH_TWITTER);
		searchTwitterIntent.putExtras(searchTwitterBundle);
		TAB_SEARCH_Spec.setContent(searchTwitterIntent);
		tab_host.addTab(TAB_SEARCH_Spec);

		TabSpec TAB_MORE_Spec = tab_host.newTabSpec("TAB_MORE_Spec");
		TAB_MORE_Spec.setIndicator("");
		TAB_MORE_Spec.setContent(new Intent(this, MoreOptionsActivity.class));
		tab_host.addTab(TAB_MORE_Spec);

		TabWidget tabWidget = tab_host.getTabWidget();

		// Each tab child is cast to RelativeLayout and gets its icon and new-message dot from
		// composeLayout.
		RelativeLayout view0 = (RelativeLayout) tabWidget.getChildAt(0);
		view0.setBackgroundResource(R.drawable.bom_tab_bg_light);
		view0.addView(composeLayout(R.drawable.new_msg, R.drawable.tab_icon_f_honme));
		view0.setGravity(Gravity.CENTER);

		RelativeLayout view1 = (RelativeLayout) tabWidget.getChildAt(1);
		view1.setBackgroundResource(R.drawable.bom_tab_bg_light);
		view1.addView(composeLayout(R.drawable.new_msg, R.drawable.tab_icon_f_msg));
		view1.setGravity(Gravity.CENTER);


		RelativeLayout view2 = (RelativeLayout) tabWidget.getChildAt(2);
		view2.setBackgroundResource(R.drawable.bom_tab_bg_light);
		view2.addView(composeLayout(R.drawable.new_msg, R.drawable.tab_icon_f_stock));
		view2.setGravity(Gravity.CENTER);

		RelativeLayout view3 = (RelativeLayout) tabWidget.getChildAt(3);
		view3.setBackgroundResource(R.drawable.bom_tab_bg_light);
		view3.addView(composeLayout(R.drawable.new_msg, R.drawable.tab_icon_f_search));
		view3.setGravity(Gravity.CENTER);

		RelativeLayout view4 = (RelativeLayout) tabWidget.getChildAt(4);
		view4.setBackgroundResource(R.drawable.bom_tab_bg_light);
		view4.addView(composeLayout(R.drawable.new_msg, R.drawable.tab_icon_f_more));
		view4.setGravity(Gravity.CENTER);

		// Pulls the host's bottom padding in by 9 pixels.
		tab_host.setPadding(tab_host.getPaddingLeft(), tab_host.getPaddingTop(), tab_host.getPaddingRight(), tab_host.getPaddingBottom() - 9);

		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			// Layout params are in pixels, so each tab is 60 by 55 px regardless of screen
			// density.
			tabWidget.getChildAt(i).getLayoutParams().height = 55;
			tabWidget.getChildAt(i).getLayoutParams().width = 60;
			tabWidget.getChildAt(i).setOnTouchListener(Utils.getTouchScale(this));
			// This background replaces the light one set above; the tab change listener sets
			// backgrounds again on later tab switches.
			tabWidget.getChildAt(i).setBackgroundResource(R.color.tab_background);
		}


	}

	/**
	 * Inflates one tab item, sets the dot image and the icon, and shifts the icon down 4 px by
	 * adding to its top padding.
	 */
	public View composeLayout(int newMsgRes, int imgRes) {
		View v = getLayoutInflater().inflate(R.layout.bottom_tab_item, null);
		ImageView newMsgImg = (ImageView) v.findViewById(R.id.tab_item_new_msg_img);
		ImageView img = (ImageView) v.findViewById(R.id.tab_item_img);
		newMsgImg.setImageResource(newMsgRes);
		img.setImageResource(imgRes);
		img.setPadding(img.getPaddingLeft(), img.getPaddingTop() + 4, img.getPaddingRight(), img.getPaddingBottom());
		return v;
	}

	/**
	 * Swaps only the icon of an item view built by composeLayout and returns the same view.
	 */
	public View modifyLayout(int imgRes, View v) {
		ImageView img = (ImageView) v.findViewById(R.id.tab_item_img);
		img.setImageResource(imgRes);
		return v;
	}

	/**
	 * Home shows the title with its text and both buttons, the right one styled as an edit button;
	 * message, stock and search hide the whole bar. More only sets the text, so the buttons keep
	 * whatever visibility they last had.
	 */
	public void changeTitle(int tabId) {
		switch (tabId) {
			case TAB_HOME:
				layoutTitle.setVisibility(View.VISIBLE);
				titleText.setText(R.string.myhome);
				titleRightBtn.setVisibility(View.VISIBLE);
				titleRightBtn.setBackgroundResource(R.drawable.edit_btn_selector);
				titleLeftBtn.setVisibility(View.VISIBLE);
				break;
			case TAB_MSG:
				layoutTitle.setVisibility(View.GONE);
				break;
			case TAB_STOCK:
				layoutTitle.setVisibility(View.GONE);
				break;
			case TAB_SEARCH:
				layoutTitle.setVisibility(View.GONE);
				break;
			case TAB_MORE:
				layoutTitle.setVisibility(View.VISIBLE);
				titleText.setText(R.string.moreoptions);
				break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initView.
		unregisterReceiver(refReceiver);
	}



	/**
	 * Shows or hides the new-message dot inside the given tab child; returns quietly if that child
	 * has no dot view.
	 */
	private void tabMsgSwitcher(int tabIndex, boolean msgFlag) {
		View v = tab_host.getTabWidget().getChildAt(tabIndex).findViewById(R.id.tab_item_new_msg_img);
		if (v == null) {
			return;
		}
		if (msgFlag) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A personalDataSkip broadcast received earlier makes the return to this screen land on
		// the stock tab; the flag is cleared so this happens once.
		if (skipMyStock) {
			//侧边栏点跳转过来需要去掉该标识
			skipMyStock = false;
			tab_host.setCurrentTab(TAB_STOCK);
			changeTitle(TAB_STOCK);
		}

	}
	/**
	 * Adds five items with ids 11 to 15 in display order 1 to 5.
	 */
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			//注册菜单
			menu.add(0, SUGGESTION, 1, "意见")
					.setIcon(R.drawable.menu_suggestion);
			menu.add(0, HELP, 2, "帮助")
					.setIcon(R.drawable.menu_help);
			menu.add(0, ABOUT, 3, "关于")
					.setIcon(R.drawable.menu_about);
			menu.add(0, LOGOUT, 4, "更换帐号")
					.setIcon(R.drawable.menu_logout);
			menu.add(0, EXIT, 5, "退出")
					.setIcon(R.drawable.menu_exit);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for the five items handled here; other ids go to the superclass.
		boolean flag = false;
		switch (item.getItemId()) {
			case SUGGESTION:
				//进入发微博页面
				Intent intent = new Intent(getApplicationContext(), ReleaseTwitterActivity.class);
				Bundle b = new Bundle();

				//try和catch不能少,
				try {


					// The active network may be null when offline, in which case the type name
					// becomes empty.
					ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netinfo = conn.getActiveNetworkInfo();
					// 无网络时类型为空
					String net_typename = netinfo != null ? netinfo.getTypeName() : "";
					Log.i("netWork type", net_typename);

					// Prefills the feedback post as "<versionName> <model> <OS release>_<network
					// type>#意见反馈#…", passed under the key stockName.
					b.putString("stockName", getPackageManager().getPackageInfo("com.quarizo.microinfo", 0).versionName + " " + Build.MODEL + " "
							+ Build.VERSION.RELEASE + "_" + net_typename + "#意见反馈# @示例应用android客户端");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// If the package lookup failed the bundle is empty, but the compose screen still
				// opens.
				intent.putExtras(b);
				startActivity(intent);
				flag = true;
				break;
			case HELP:
				Intent help = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(help);
				flag = true;
				break;
			case ABOUT:
				Intent about = new Intent(getApplicationContext(), AboutUsActivity.class);
				startActivity(about);
				flag = true;
				break;
			case LOGOUT:
				Utils.logoutPop(this);
				flag = true;
				break;
			case EXIT:
				Utils.exitPop(this);
				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	/**
	 * 切换消息
	 */
	private class MHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// userMsgs holds whether each message kind has new items, and the flags array marks
			// which kinds carry a value to apply; both are indexed by the MsgService.MSG_*
			// constants.
			Boolean[] userMsgs = DataCache.getInstance().userMsgs;
			Boolean[] userMsgsFlags = DataCache.getInstance().getUserMsgsFlags();
			if (userMsgs == null) {
				return;
			}
			//我的主页点亮条件
			if (userMsgsFlags[MsgService.MSG_HOME]) {
				tabMsgSwitcher(TAB_HOME, userMsgs[MsgService.MSG_HOME]);
			}
			//消息条件
			boolean tab_msg_flag = false;
			if (userMsgsFlags[MsgService.MSG_ATME] || userMsgsFlags[MsgService.MSG_COMMENT] || userMsgsFlags[MsgService.MSG_LETTER]) {
				if (userMsgs[MsgService.MSG_ATME] || userMsgs[MsgService.MSG_COMMENT] || userMsgs[MsgService.MSG_LETTER]) {
					tab_msg_flag = true;
				} else {
					tab_msg_flag = false;
				}
			}
			tabMsgSwitcher(TAB_MSG, tab_msg_flag);
			// The more tab dot follows the fans kind, again only when its flag is set.
			if (userMsgsFlags[MsgService.MSG_FUNS]) {
				tabMsgSwitcher(TAB_MORE, userMsgs[MsgService.MSG_FUNS]);
			}

		}
	}

	/**
	 * Runs on the main thread, so it can touch views and fields directly; any exception is printed
	 * rather than propagated.
	 */
	class MReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if ("com.quarizo.microinfo.R.sysMsgNotity".equals(action)) {
					// An empty message is enough, as MHandler reads all state from DataCache.
					Message m = new Message();
					handler.sendMessage(m);
				} else if ("com.quarizo.microinfo.R.personalDataSkip".equals(action)) {
					//从侧边栏跳转标识
					skipMyStock = true;
				}else if ("com.quarizo.microinfo.R.mystockShowHiddenTab".equals(action)) {
					//显示隐藏底部导航栏
					switch (tab_host.getTabWidget().getVisibility()) {
						// Toggles the tab bar between visible and gone; an invisible bar matches
						// neither case and is left as it is.
						case View.VISIBLE:
							tab_host.getTabWidget().setVisibility(View.GONE);
							break;
						case View.GONE:
							tab_host.getTabWidget().setVisibility(View.VISIBLE);
							break;
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}


}
