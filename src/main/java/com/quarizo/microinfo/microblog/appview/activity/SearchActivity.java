/*
 * Hosts three search tabs for blogs, people and stocks under one shared search field and passes
 * the keyword to the tab activities by broadcast. Each tab tag maps to an action string, and every
 * broadcast carries "keyword" and "result"=true. The search button always broadcasts the current
 * keyword for the current tab. A tab switch broadcasts only when the keyword differs from the last
 * one sent for that tab, tracked in searchValue. Extras given to this activity are copied into
 * every tab's intent, and the five image shortcuts only show toasts.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.utils.Utils;

public class SearchActivity extends TabActivity {
	private ImageView realTimeReceive, microInterview, browsing, strandsShop,
			topicRecommend;
	private TextView searchBth;
	/**
	 * Static, so it holds the host of the most recently created instance; assigned in onCreate
	 * after the tabs are added.
	 */
	public static TabHost tab_host;
	private EditText editValue;// 输入框
	private LinearLayout serchTab;
	private TableLayout serchTable;
	/**
	 * Index 0 is blogger, 1 person, 2 stock; entries start null, so the first switch to a tab with
	 * non-empty text always broadcasts.
	 */
	private String[] searchValue=new String[3];  //*保存三个页面的上次查询内容*//
	/**
	 * Broadcast actions for the person, stock and blog tabs, chosen by tab tag.
	 */
	private final String searchPerson="SEARCHPERSONACTIVITY.SEARCHPERSON";
	private final String searchStock="SEARCHACTIVITY.STOCK";
	private final String searchBlog="SEARCHTWITTERACTIVITY.DATAREFRESH";
	/**
	 * Set by whichever tab branch detects a new keyword and cleared before sending, so each switch
	 * is judged afresh.
	 */
	private boolean executeSearch=false;
	/** 设置TabHost改变监听 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			String editValueStr = editValue.getText().toString();
			// An empty keyword sends nothing and leaves searchValue unchanged.
			if (TextUtils.isEmpty(editValueStr)) {
			} else {
				Intent intent = new Intent();
				Bundle b = new Bundle();
					if(tabId.equals("blogger")){
						// Example: after "abc" is sent on blogger, switching to person broadcasts
						// because searchValue[1] is null; switching back to blogger with "abc"
						// sends nothing.
						if (!editValueStr.equals(searchValue[0])){
							searchValue[0]=editValueStr;
							intent.setAction(searchBlog);
							executeSearch=true;
						}
					}
					if(tabId.equals("person")){
						if (!editValueStr.equals(searchValue[1])){
							searchValue[1]=editValueStr;
							intent.setAction(searchPerson);
							executeSearch=true;
						}
					}
					if(tabId.equals("stock")){
						if (!editValueStr.equals(searchValue[2])){
							searchValue[2]=editValueStr;
							intent.setAction(searchStock);
							executeSearch=true;
						}
					}
					if (executeSearch){
						executeSearch=false;
					b.putString("keyword", editValueStr); // *发送搜索内容*//
					b.putBoolean("result", true);
					intent.putExtras(b);
					sendBroadcast(intent);
					}	
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// 定义控件
		serchTable = (TableLayout) findViewById(R.id.serch_table_layout);
		realTimeReceive = (ImageView) findViewById(R.id.realTimeReceive);
		microInterview = (ImageView) findViewById(R.id.microInterview);
		browsing = (ImageView) findViewById(R.id.browsing);
		strandsShop = (ImageView) findViewById(R.id.strandsShop);
		topicRecommend = (ImageView) findViewById(R.id.topicRecommend);
		serchTab = (LinearLayout) findViewById(R.id.serch_tab);
		searchBth = (TextView) findViewById(R.id.search_btn_search);
		editValue = (EditText) findViewById(R.id.title_edit_search); // 输入框

		// 图片点击事件
		setViewOnClick();
		// Initial state: the search tab panel is shown and the table hidden, the same state a tap
		// on the input field restores.
		serchTab.setVisibility(View.VISIBLE);
		serchTable.setVisibility(View.GONE);
		serchTable.setFocusable(true);

		// 添加三个分组的TabHost
		addNewTab("搜博客", MyhomeActivity.class, "blogger");
		addNewTab("搜人", SearchPersonActivity.class, "person");
		addNewTab("搜股票", SearchStockActivity.class, "stock");

		// 修改TabHost的高度
		setTabWidgetHeight(40);

		tab_host = getTabHost();
		tab_host.setOnTabChangedListener(tabChangeListener);

		// 点击搜索按钮 触发数据广播 重新搜索
		searchBth.setOnTouchListener(Utils.getTouchScale(getApplicationContext()));
		searchBth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 搜索栏(editValue)的值
				String editValueStr = editValue.getText().toString();
				// The button sends even when the keyword equals the last one, and does not record
				// it in searchValue.
				if (TextUtils.isEmpty(editValueStr)) {
				} else {
					Utils.hideSoftKeyboard(SearchActivity.this);
					// TabHost当前显示的tag
					String tag = getTabHost().getCurrentTabTag().toString();
					Intent intent = new Intent();
					Bundle b = new Bundle();
					// 发送搜索值
					b.putString("keyword", editValueStr);
					b.putBoolean("result", true);
					// 广播更新页面
					if(tag.equals("blogger")){
						intent.setAction(searchBlog);
					}
					if(tag.equals("person")){
						intent.setAction(searchPerson);
					}
					if(tag.equals("stock")){
						intent.setAction(searchStock);
					}
					intent.putExtras(b);
					sendBroadcast(intent);
				}
			}
		});
	}

	// 添加TabHost

	public void addNewTab(String txt, Class<?> cls, String tag) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.search_veiw,
						getTabHost().getTabWidget(), false);
		// Expects the inflated layout's second child to be the TextView for the label; inflating
		// with attachToRoot false keeps the XML layout params without adding the view to the
		// widget.
		TextView view = (TextView) layout.getChildAt(1);
		view.setText(txt);
		Intent tab = new Intent(this, cls);
		// The same extras bundle, if any, is attached to each tab's intent.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			tab.putExtras(b);
		}
		TabHost.TabSpec spec = getTabHost().newTabSpec(tag).setIndicator(layout)
				.setContent(tab);

		getTabHost().addTab(spec);
	}

	// 设置TabHost的高度
	public void setTabWidgetHeight(int height) {
		TabWidget tabWidget = getTabHost().getTabWidget();
		// The minimum height is fixed at 30; the height argument and a fixed width of 20 apply to
		// each tab indicator.
		tabWidget.setMinimumHeight(30);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = height;
			tabWidget.getChildAt(i).getLayoutParams().width = 20;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only delegates to the default key dispatch.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 图片点击操作
	 */
	public void setViewOnClick() {
		// 输入框
		editValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换时显示的布局
				serchTable.setVisibility(View.GONE);
				serchTab.setVisibility(View.VISIBLE);
			}
		});
		// 实时解盘
		realTimeReceive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each shortcut only shows a toast with its own label.
				Toast.makeText(SearchActivity.this.getApplicationContext(),
						"实时解盘", Toast.LENGTH_SHORT).show();
			}
		});
		// 微访谈
		microInterview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SearchActivity.this.getApplicationContext(),
						"微访谈", Toast.LENGTH_SHORT).show();
			}
		});

		// 随便看看
		browsing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SearchActivity.this.getApplicationContext(),
						"随便看看", Toast.LENGTH_SHORT).show();
			}
		});
		// 股讯商店
		strandsShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SearchActivity.this.getApplicationContext(),
						"股讯商店", Toast.LENGTH_SHORT).show();
			}
		});
		// 话题推荐
		topicRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SearchActivity.this.getApplicationContext(),
						"话题推荐", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
