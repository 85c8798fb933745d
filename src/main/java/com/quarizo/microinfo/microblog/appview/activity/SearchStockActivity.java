/*
 * Searches stocks by a keyword that arrives by broadcast, lists name, code and pinyin, and opens
 * StockSinglePageActivity for a tapped row. The receiver stores the keyword and calls display,
 * which fetches and builds row maps on a worker thread and posts them to AddStockListHandler. That
 * handler swaps in the rows and binds a new adapter on the main thread. threadSwitch lets only one
 * search run, and a keyword received meanwhile is ignored. At start, the codes of the stocks in
 * DataCache's myStock are gathered into a map. Back opens ProChooseActivity.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 股票信息搜索界面
 */
public class SearchStockActivity extends BaseActivity {

	private InEventAdapter myStockListAdapter;
	private BaseListView listView;
	/**
	 * Replaced as a whole by the handler rather than edited, which is why getInitView builds a new
	 * adapter each time.
	 */
	private List<HashMap<String, Object>> stocklist = new ArrayList<HashMap<String, Object>>();
	private List<StocksForSbEntity> myAttentionStockList = new ArrayList<StocksForSbEntity>();
	/**
	 * Keyed and valued by stock code, so repeated codes collapse to one entry.
	 */
	private HashMap<String, String> myAttentionStockCodeMap = new HashMap<String, String>();
	private int[] myStockListInt = new int[] { R.id.search_stock_item_text_name, R.id.search_stock_item_text_code,
			R.id.search_stock_item_text_spell, R.id.search_stock_item_image_logo };
	private String[] myStockListString = new String[] { "name", "code", "spell", "logo"};
	private LinearLayout waiteLinearlayout;
	private String searchValue;  
	private List<StocksForSbEntity> searchStockList;
	private final String searchStock = "SEARCHACTIVITY.STOCK";
	private AddStockActivityReceiver asar;
	private AddStockListHandler aslh = new AddStockListHandler();
	/**
	 * threadSwitch is false while a search runs. firstData makes only the first search show the
	 * progress layout.
	 */
	private boolean threadSwitch = true, firstData = true;  
	
	public SearchStockActivity() {
		super();
		asar = new AddStockActivityReceiver();
		setLayoutResID(R.layout.search_stock);
	}
	
	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes stocklist, which matches the bound adapter because both change
				// together in the handler.
				Intent intent = new Intent(SearchStockActivity.this, StockSinglePageActivity.class);
				Bundle b = new Bundle();
				b.putInt("onClickId", -1);
				b.putString("stockCode", (String)stocklist.get(arg2).get("code"));
				b.putString("stockName", (String)stocklist.get(arg2).get("name"));
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initView() {
		listView = (BaseListView)findViewById(R.id.search_stock_view_list);
		myAttentionStockList = DataCache.getInstance().myStock;
		waiteLinearlayout = (LinearLayout)findViewById(R.id.search_stock_layout_progressBar);
	}

	@Override
	public void onCreateBody() {
		obtainMyStcok();
		getInitView();
	}
	
	/**
	 * 获取我关注的股票代码
	 */
	public void obtainMyStcok() {
		// A null cache list leaves the map empty.
		if (myAttentionStockList != null) {
			for(StocksForSbEntity sfse: myAttentionStockList){
				myAttentionStockCodeMap.put(sfse.getStockCode(), sfse.getStockCode());
			}
		}
	}

	public void getInitView() {
		myStockListAdapter = new InEventAdapter(getApplicationContext(), stocklist, R.layout.search_stock_item,
				myStockListString, myStockListInt);
		listView.setAdapter(myStockListAdapter);
	}
	
	public void display(){
		if(threadSwitch){
			threadSwitch = false;
			// The first search shows the progress layout, while later ones show a toast.
			if(firstData){
				firstData = false;
				waiteLinearlayout.setVisibility(View.VISIBLE);
			} else{
				showToast(R.string.load_information);
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					searchStockList = ProtocolCommon.getInstance().searchStock(searchValue);
					// The rows are built apart and take the place of stocklist in the handler, with
					// the new adapter, so a tap never reads a list the shown rows are not from.
					List<HashMap<String, Object>> rows = null;
					// A null reply leaves rows null, so the handler keeps the previous stocklist.
					if(searchStockList != null){
						rows = new ArrayList<HashMap<String,Object>>();
						HashMap<String, Object> map = null;
						for(StocksForSbEntity sfse: searchStockList){
							map = new HashMap<String, Object>();
							map.put("name", sfse.getStockName());
							map.put("code", sfse.getStockCode());
							map.put("spell", sfse.getStockPinyin());
							map.put("logo", R.drawable.left_triangular_selector);
							rows.add(map);
						}
					}
					Message m = new Message();
					m.obj = rows;
					aslh.sendMessage(m);
				}
			}).start();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
		filter.addAction(searchStock);
		registerReceiver(asar, filter, Constant.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(asar);
		super.onDestroy();
	}
	
	class AddStockActivityReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent){
			Bundle b = intent.getExtras();
			String action = intent.getAction();
				
			if(searchStock.equals(action)){
				searchValue = b.getString("keyword");
				display();
			}
		}
	}
	
	class AddStockListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden on every reply, whether or not there are results.
			waiteLinearlayout.setVisibility(View.GONE);
			if(msg.obj != null){
				stocklist = (List<HashMap<String, Object>>) msg.obj;
			}
			// Both branches rebind. With a null reply, the old rows are bound again under the
			// no-result toast.
			if(searchStockList != null && searchStockList.size() > 0){
				getInitView();
			} else{
				// An empty result has replaced stocklist with an empty list: rebind so the old
				// rows, which a tap would look up in it, go.
				getInitView();
				showToast(R.string.search_text);
			}
			
			// Cleared only here, so a later keyword can start a search.
			threadSwitch = true;
		}
	}
	
	/**
	 * 重写了onKeyDown方法，捕捉返回键，跳转到ProChooseActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens ProChooseActivity; other keys reach the superclass but return
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(SearchStockActivity.this,ProChooseActivity.class);
			startActivity(intent);
			return true;
		} else{
		super.onKeyDown(keyCode, event);
		return false;
		}
	}
}
