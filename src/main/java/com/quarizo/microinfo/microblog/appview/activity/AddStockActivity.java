/*
 * Lets the user search stocks by keyword and add one to their watched list. onCreate registers a
 * receiver for two broadcast actions, then loads the cached watch list into a code map and binds
 * an empty adapter. A search comes from the Enter key, the search button or a SEARCHACTIVITY.STOCK
 * broadcast. display() runs the query on a worker thread and builds rows marked by an attention
 * drawable, and AddStockListHandler rebinds the list on the main thread. An
 * ADDSTOCKACTIVITY.ADDSTOCK broadcast carrying a row index shows a popup and starts the add. The
 * add writes to DataCache and SQLite off the main thread, and AddStockHandler marks the row. The
 * flags searchStcok and refreshAttention allow one search and one add at a time.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.base.IBaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加股票
 */
public class AddStockActivity extends Activity implements IBaseActivity{

	/**listView*/
	private BaseListView	listView;
	
	private LayoutInflater mLayoutInflater;
	private PopupWindow popupWindow;
	
	private EditText search;				//搜索输入框
	/**
	 * Written on the UI thread and read later by display()'s worker thread, so a change made
	 * before the thread reads it changes what is searched.
	 */
	private String searchValue;		//搜索值
	/**
	 * Holds the last keyword passed to display(); the search button skips a keyword equal to it.
	 */
	private String tempSearchValue;	//搜索tempKeyWord 模糊查询
	private UserEntity user;						//	user object
	
	private TextView titleRightBtn;					// 搜索按钮
	private LinearLayout waiteLinearlayout;			//获取数据
	
	
	/**我的股票adapter*/
	private InEventAdapter myStockListAdapter;
	private List<HashMap<String, Object>> addStocklist =  new ArrayList<HashMap<String, Object>>();
	private List<StocksForSbEntity> myAttentionStockList = new ArrayList<StocksForSbEntity>(); //我的关注股票
	private List<StocksForSbEntity> searchStockList;    //搜索股票
	/**
	 * Works as a set of watched codes (code maps to itself). It is filled only in obtainMyStcok.
	 */
	private HashMap<String, String> myAttentionStockCodeMap = new HashMap<String, String>();
	/**
	 * Parallel to myStockListString: key i binds to view i, so both arrays must keep the same
	 * order and length.
	 */
	private int[] myStockListInt = { R.id.addstock_item_text_name,R.id.addstock_item_text_code, R.id.addstock_item_text_spell,R.id.addstock_item_image_attention };
	private String[] myStockListString = { "name", "code","spell", "attention" };//	String flag is key
	
	private AddStockListHandler aslh = new AddStockListHandler();  
	private final String addStock = "ADDSTOCKACTIVITY.ADDSTOCK";
	private final String searchStock = "SEARCHACTIVITY.STOCK";
	/**
	 * False while an add request is in flight; it blocks further adds and the back key.
	 */
	private boolean refreshAttention = true;						//控制 出现仿真数据，同时点击二次的刷新问题
	/**
	 * False while a search is in flight; AddStockListHandler sets it back to true.
	 */
	private boolean searchStcok = true;
	private AddStockActivityReceiver asar = new AddStockActivityReceiver();

	@Override
	public void initView() {
		listView = (BaseListView)findViewById(R.id.addstock_view_list);
		search = (EditText) findViewById(R.id.addstock_exit_search);
		// display() does nothing while this is null.
		user = DataCache.getInstance().user;
		titleRightBtn = (TextView)findViewById(R.id.addstock_btn_right);				
		waiteLinearlayout = (LinearLayout)findViewById(R.id.addmystock_layout_progressBar);
	}
	
	@Override
	public void initListener() {
		search.setOnKeyListener(onKey);
		titleRightBtn.setOnTouchListener(Utils.getTouchScale(this));
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					searchValue = search.getText().toString();				
					// Searches only non-empty text that differs from the last keyword: pressing
					// the button twice with "600" sends one query.
					if(!StringUtils.isEmpty(searchValue)){
						if(StringUtils.isEmpty(searchValue) 
								||(StringUtils.isEmpty(tempSearchValue)) 
								||(!searchValue.equals(tempSearchValue))){
							Utils.hideSoftKeyboard(AddStockActivity.this);
							display();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
	}
	
	 /**
	  * Enter is consumed even when the box is empty. Unlike the button, this path repeats a search
	  * for the same text.
	  */
	 View.OnKeyListener onKey = new View.OnKeyListener() {				
		 public boolean onKey(View v, int keyCode, KeyEvent event) {
			 boolean consumed =false;
			 if (keyCode == KeyEvent.KEYCODE_ENTER) {
				searchValue = search.getText().toString();
				if(!StringUtils.isEmpty(searchValue)){
					// Enter reaches this listener on both key-down and key-up. display() clears
					// searchStcok, so the second event does not start a second search while the
					// first runs.
					if(searchStcok){
						Utils.hideSoftKeyboard(AddStockActivity.this);
						display();
					}
				}
				consumed=true;
			}
			return consumed;
		}
	};

	Handler handler = new Handler() {    
		@Override
		public void handleMessage(Message msg) {    
			super.handleMessage(msg); 
			switch (msg.what){
			// Sent by the receiver when the tapped row already shows attention_two.
			case 111 :
				Toast.makeText(getApplicationContext(), "您已经添加过该股票", Toast.LENGTH_SHORT).show();
				break;
			}
		}    
	};
	
	@Override
	public void onCreateBody() {
		try {
			// Fills the code map before any search can build rows, and gives listView an adapter
			// over the still-empty list.
			obtainMyStcok();
			getInitView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取我的股票
	 */
	public void obtainMyStcok(){
		
		// Takes the DataCache list by reference, which may be null.
		myAttentionStockList = DataCache.getInstance().myStock;
		if(myAttentionStockList!=null){
			for(StocksForSbEntity sfse:myAttentionStockList){
				this.myAttentionStockCodeMap.put(sfse.getStockCode(), sfse.getStockCode());
			}
		}
	}
	/**
	 * 查询获取股票详细信息
	 */
	public void display() {
		// Set before the guards below, so text that was not searched (no network or no user) still
		// counts as tried for the button check.
		tempSearchValue = searchValue;
		if (searchStcok&&(user != null)) {
			if (!Utils.hasInternet(this)) {
				Toast.makeText(this, "获取失败，请检查网络连接",  Toast.LENGTH_SHORT).show();
			} else {
				waiteLinearlayout.setVisibility(View.VISIBLE);			//	获取数据
				searchStcok = false;
				new Thread(new Runnable() {
					public void run() {
						// Runs off the main thread and reads searchValue as it stands at this
						// moment.
						searchStockList = ProtocolCommon.getInstance().searchStock(searchValue);
						if(searchStockList!=null){
							// A new list is built instead of clearing the old one, because the
							// adapter keeps reading the old list until AddStockListHandler
							// rebinds.
							addStocklist = new ArrayList<HashMap<String, Object>>();
							for(StocksForSbEntity sfse:searchStockList){
								HashMap<String,Object> map = new HashMap<String,Object>();
								map.put("id",sfse.getId());
								map.put("name", sfse.getStockName());
								map.put("code", sfse.getStockCode());
								map.put("spell",  sfse.getStockPinyin());
								// A code absent from the map gets attention_one (addable). A
								// watched code gets attention_two, which the receiver treats as
								// already added.
								if(StringUtils.isEmpty(myAttentionStockCodeMap.get(sfse.getStockCode()))){
									map.put("attention", R.drawable.attention_one);
								}else{
									map.put("attention", R.drawable.attention_two);
								}
								addStocklist.add(map);
							}
						}
						// An empty message is enough, because the handler reads searchStockList
						// and addStocklist directly.
						Message m = new Message();
						aslh.sendMessage(m);
					}
				}).start();

			}
		}	
	}
	/**
	 *	数据展现
	 */
	public void getInitView(){
		// A new adapter is made each time, so it always wraps the current addStocklist.
		myStockListAdapter = new InEventAdapter(getApplicationContext(), addStocklist, R.layout.addstock_item, myStockListString, myStockListInt);
		listView.setAdapter(myStockListAdapter); 	
	}
	
	public void dispView(){
		mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View topWindow = mLayoutInflater.inflate(R.layout.strands_shop_tier, null);  
		// Shown centred while an add runs. AddStockHandler, the no-network path of onItemClick or
		// onDestroy dismisses it.
		popupWindow = new PopupWindow(topWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.showAtLocation(topWindow, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(false);
	}
	
	

	/**
	 * 设置item属性和值
	 * @param id
	 */
	private final void setItem(int id){
		// Ignores ids outside the list, which can happen when a new search replaced the rows while
		// an add was running.
		int size = addStocklist.size();
		if(size>0 && id>=0 && id<size){
			@SuppressWarnings({"unchecked"})
			
			HashMap<String,Object>row = addStocklist.get(id);
			// Once marked, a later add broadcast for this row shows the "already added" toast
			// instead.
			row.put("attention", R.drawable.attention_two);
			myStockListAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.addstock);
		IntentFilter filter = new IntentFilter();
		filter.addAction(this.addStock);
		filter.addAction(this.searchStock);
		// Only senders holding Constant.BROADCAST_PERMISSION can reach this receiver.
		this.registerReceiver(this.asar, filter, Constant.BROADCAST_PERMISSION, null);
		this.initView();
		this.initListener();
		this.onCreateBody();
		
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(asar);
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
		super.onDestroy();
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is refused while an add is in flight.
			if(refreshAttention){
				return super.onKeyDown(keyCode, event);
			}
			else{
			    Toast.makeText(getApplicationContext(), "请稍等程序正在访问网络！", Toast.LENGTH_SHORT).show();
			    return true;
			}
		}else{
			super.onKeyDown(keyCode,event);
		}
		return false;
	}
	
	
	class AddStockActivityReceiver extends BroadcastReceiver {
		/**
		 * Set by onItemClick and read by the add worker thread.
		 */
		private String stockCode;
		private Handler hd = new AddStockHandler();
		 private String toastText="";
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if(b==null){
				return;
			}
			String action = intent.getAction();
			if(addStock.equals(action)){
				int onClickId = b.getInt("onClickId");
				// Drops an index that has no row in the current list.
				if(onClickId<0 || onClickId>=addStocklist.size()){
					return;
				}
				// The drawable id was stored as an Integer object; it is read back through its
				// text form.
				int jundgeId=Integer.valueOf(addStocklist.get(onClickId).get("attention").toString());
				if(jundgeId==R.drawable.attention_two){
					Message message = new Message();
	    			message.what=111;
	    			handler.sendMessage(message);
				}else if(refreshAttention){
					dispView();
					onItemClick(onClickId);
				}
			}else if(searchStock.equals(action)){
				// This path takes the keyword from the broadcast extra rather than the edit box.
				searchValue = b.getString("keyword");
				display();
			}
		}
		
		/**
		 * 添加股票
		 */
		public void onItemClick(int onClickId) {
			if(refreshAttention){
				refreshAttention=false;
				if(searchStockList!=null && onClickId>=0 && onClickId<searchStockList.size()){
					stockCode = searchStockList.get(onClickId).getStockCode().toString();
				}
				if (!Utils.hasInternet(AddStockActivity.this)) {
					Toast.makeText(AddStockActivity.this, "获取失败，请检查网络连接",  Toast.LENGTH_SHORT).show();
					// No request is sent, so the popup and the flag are reset here rather than in
					// AddStockHandler.
					popupWindow.dismiss();
					refreshAttention=true;
				} else {
					new Thread(new Runnable() {
						public void run() {
							JSONObject resultData = ProtocolCommon.getInstance().addStock(stockCode);
							boolean result = false;
							String msg = null;
							Bundle bundle = new Bundle();
							try {
								// A JSONException, such as a missing key, leaves result false and
								// skips the cache and database writes. The message below is still
								// sent, so the popup closes and the flag resets.
								result = resultData != null && resultData.getBoolean("result");
								msg = resultData == null ? "获取失败，请检查网络连接" : resultData.getString("msg");
								if (result) {
									StocksForSbEntity sfse = new StocksForSbEntity();
									sfse.setId(resultData.getInt("id"));
									sfse.setStockCode(resultData.getString("stockCode"));
									sfse.setStockName(resultData.getString("stockName"));
									sfse.setCurrentPrice(Double.valueOf(resultData.getString("currentPrice")));
									sfse.setTrendsDesc(Double.valueOf(resultData.getString("trendsDesc")));
									// The stock goes into the in-memory cache first, then into
									// SQLite through a one-element list.
									DataCache.getInstance().myStock.add(sfse);
									List<StocksForSbEntity> sfeList= new ArrayList<StocksForSbEntity>();
									sfeList.add(sfse);
									SQLiteProviderCommon.providerFactory(getApplicationContext()).addStockEntity(sfeList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	
							Message m = new Message();
							bundle.putBoolean("result",result);
							bundle.putString("msg",msg);
							m.setData(bundle);		
							// Carries the row index back so setItem can mark that row.
							m.arg1 = onClickId;
							hd.sendMessage(m);	
						}
					}).start();
				}
			}
		}
		
		/**
		 * Built in a field initializer while the activity is constructed on the main thread, so it
		 * handles messages on the main looper and may touch views.
		 */
		class AddStockHandler extends Handler{
				@Override
				public void handleMessage(Message msg){
					super.handleMessage(msg); 
					if(popupWindow!=null){
						popupWindow.dismiss();
						refreshAttention=true;
					}
					waiteLinearlayout.setVisibility(View.GONE);
					Bundle bundle = msg.getData();
					toastText = bundle.getString("msg");
					Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
					boolean result = bundle.getBoolean("result");
					if(result){
						int id = msg.arg1;
						setItem(id);
					}
					// Reset whether or not the popup existed.
					refreshAttention=true;
				}	
		}
	}
	
	/**
	 * Runs on the main thread after each search worker finishes, whether the result is empty or
	 * not.
	 */
	class AddStockListHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg); 
			waiteLinearlayout.setVisibility(View.GONE);
			if(searchStockList!=null && searchStockList.size()>0){
				getInitView();
			}else{
				// An empty result has replaced addStocklist with an empty list: rebind so the old
				// rows go.
				getInitView();
				Toast.makeText(getApplicationContext(),getApplicationContext().getResources().getString(R.string.search_text), Toast.LENGTH_SHORT).show();
			}
			// Reopens searches only after the list has been rebound.
			searchStcok =true;
		}
	}
}
