/*
 * Shows a list of subscribable categories taken from DataCache and lets the user add or remove
 * one, one at a time. A broadcast carrying a row index starts each add or remove. A single-thread
 * executor then runs the matching ProtocolCommon request. On success it updates the row in
 * listData, the shared myCategoryIdList and, on removal, the local SQLite store. Every outcome,
 * including the first list load from setStrandsShopListShow, comes back as a Message to
 * StrandsShopHandler on the UI thread. The handler dismisses the busy popup, refreshes the adapter
 * and shows a result dialog. The fields onClickId, popupWindowReturn and popupWindow are shared
 * between the receiver, the worker task and the handler.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

public class StrandsShopActivity extends BaseActivity {

	private BaseListView StrandsShopView;
	
	private InEventAdapter StrandsShopAdapter;
	
	private ExecutorService exec;
	
	private ReceiverStrandsShop rss;
	
	public final static String ADD_CATEGORY = "ADD_CATEGORY";
	
	private LayoutInflater mLayoutInflater;    
	
	private PopupWindow popupWindow;
	
	/**
	 * Index into listData of the row being added or removed. The receiver sets it before queuing
	 * the task, and both the task and the handler read it afterwards.
	 */
	private int onClickId;
	
	/**
	 * Values stored under the "isError" bundle key. They overlap numerically with ADD and DEL,
	 * which travel under the separate "operate" key.
	 */
	private final int GET_STRANDSSHOPLIST_SUCCESS = 1;
	
	private final int GET_STRANDSSHOPLIST_FAIL = 2;
	
	private final int ACTION_SUCCESS = 3;
	
	private final int ADD_FAIL = 4;
	
	private final int ADDED_FAIL = 6;
	
	private final int ADD = 1;
	
	private final int DEL = 2;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * activity, so messages sent from worker threads are handled on that thread.
	 */
	private StrandsShopHandler ssHandler = new StrandsShopHandler();
	
	private List<StrandsShopEntity> strandsShopList = null;
	
    /**
     * Backing rows for the adapter, with keys id, faceurl, face, name, desc, button (a drawable
     * resource id) and isExist.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    
    /**
     * Never changed in this class, so the back key always goes to Utils.exitPop.
     */
    private boolean backExitFlag = true;
    
    /**
     * 用于在获取发现中的多次点击，弹出多层PopupWindow问题
     */
    private boolean popupWindowReturn = true;
	
    public StrandsShopActivity(){
    	setLayoutResID(R.layout.strandsshop);
    }
    
    private void prompt(String title, String content){
    	new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setMessage(content)
    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	})
    	.create()
    	.show();
    }
	
	/**
	 * Item clicks do nothing here; add and remove requests arrive through the ADD_CATEGORY
	 * broadcast instead.
	 */
	@Override
	public void initListener() {
		StrandsShopView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
			}
		});
	}

	@Override
	public void initView() {
		StrandsShopView = (BaseListView) findViewById(R.id.strands_shop_lv_list);
		// A single thread runs queued add and remove requests one after another.
		this.exec = Executors.newSingleThreadExecutor();
		// If initView runs again, the earlier receiver is unregistered first so only one stays
		// registered.
		if (rss != null){
			unregisterReceiver(rss);
		}
		receiverBroad();
	}

	@Override
	public void onCreateBody() {
		setStrandsShopListShow();
	}
	
	/**
	 * Reads the cached list on a background thread and reports a null list as
	 * GET_STRANDSSHOPLIST_FAIL through the handler.
	 */
	public void setStrandsShopListShow(){
		new Thread(new Runnable() { 
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				strandsShopList = DataCache.getInstance().strandsShopList;
				if (strandsShopList != null){
					bundle.putInt("isError", GET_STRANDSSHOPLIST_SUCCESS);
				}else{
					bundle.putInt("isError", GET_STRANDSSHOPLIST_FAIL);
				}
				msg.setData(bundle);
				ssHandler.sendMessage(msg);
			}
		}).start();
	}
	
	public void getInitView(){
		// Each key's value is bound to the view id in the same position; "button" carries a
		// drawable resource id.
		String[] myhomeStr = new String[] { "face","name","desc","button","price" };
		StrandsShopAdapter = new InEventAdapter(
				this,
				listData,
				R.layout.strandsshop_item,
				myhomeStr,
				new int[] { R.id.strandsshop_item_img_face,
						R.id.strandsshop_item_context_name,
						R.id.strandsshop_item_context_desc,
						R.id.strandsshop_item_buy_button,
						R.id.strandsshop_item_buy_price });
		StrandsShopView.setAdapter(StrandsShopAdapter);
		setInitHeadImage();
	}
	public void setInitHeadImage() {
		// Bitmaps are set on ImageViews directly. Returning false leaves every other value to
		// SimpleAdapter's default binding.
		StrandsShopAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Appends one row per entity to listData and returns that same list. A row counts as owned
	 * when its id matches any entry in myCategoryIdList. For example, post id 7 with owned ids [3,
	 * 7] gives isExist true and the strands_shop_on_add drawable.
	 */
	private List<HashMap<String, Object>> getData(List<StrandsShopEntity> strandsShopList, Integer updateFlag) {
		for (StrandsShopEntity post : strandsShopList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				boolean isExist = false;
				map.put("id", post.getId());
				if (DataCache.getInstance().myCategoryIdList != null){
					if(DataCache.getInstance().myCategoryIdList.size()>0){
						for(int i=0;i<DataCache.getInstance().myCategoryIdList.size();i++){
			        		if(post.getId() == DataCache.getInstance().myCategoryIdList.get(i).getId()){
			        			isExist = true;
			        		}
			        	}
					}
				}
				map.put("faceurl", post.getFace());
				map.put("face", Utils.returnLocalBitMap(StrandsShopActivity.this,
						Utils.getUrl(post.getFace())));
				map.put("name", post.getName());
				map.put("desc", post.getDesc());
				if(isExist){
					map.put("button", R.drawable.strands_shop_on_add);
				}else{
					map.put("button", R.drawable.strands_shop_add);
				}
				map.put("isExist", isExist);
				listData.add(map);
		}
		return listData;
	}
	
	public void receiverBroad() {
		rss = new ReceiverStrandsShop();
		IntentFilter inf = new IntentFilter();
		inf.addAction(ADD_CATEGORY);
		// Only senders holding Constant.BROADCAST_PERMISSION can deliver ADD_CATEGORY to this
		// receiver.
		this.registerReceiver(rss, inf, Constant.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * Callers pass the category id as the notification id when removing a category.
	 */
	public void clearNotification(int notification_id){  
	  	
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
	  	//清除已创建的通知  
	    notificationManager.cancel(notification_id);  
	    	 
	}
	
	/**
	 * Returns true and consumes the back key. Other keys go to super, but this method still
	 * returns false for them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (backExitFlag && keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.exitPop(this);
			flag = true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Dismisses the busy popup so it does not stay shown while the activity is paused.
	 */
	protected void onPause() {
		if (popupWindow != null){
			popupWindow.dismiss();
		}
		super.onPause();
	}
	
	protected void onDestroy() {
		this.unregisterReceiver(rss);
		super.onDestroy();
	}
	
	class ReceiverStrandsShop extends BroadcastReceiver{

		/**
		 * Bundle.getInt returns 0 when "onClickId" is absent, so such a broadcast targets row 0.
		 * An index outside listData is ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			Bundle receiveBundle = intent.getExtras();
			if (receiveBundle == null) {
				return;
			}
			int clickId = receiveBundle.getInt("onClickId");
			if (clickId < 0 || clickId >= listData.size()) {
				return;
			}
			if (popupWindowReturn){
				popupWindowReturn = false;
				mLayoutInflater = (LayoutInflater) StrandsShopActivity.this.getSystemService(
						LAYOUT_INFLATER_SERVICE);
				View topWindow = mLayoutInflater.inflate(R.layout.strands_shop_tier, null);
				
				// The popup stays up while the request runs and is dismissed at the start of
				// handleMessage.
				popupWindow = new PopupWindow(topWindow, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				popupWindow.showAtLocation(topWindow, Gravity.CENTER, 0, 0);
				
				popupWindow.setOutsideTouchable(false);
				
				String actionStr = intent.getAction(); 
				onClickId = clickId;
				if (ADD_CATEGORY.equals(actionStr)) {
					exec.execute(new Runnable() {
									public void run() {
										int result;
										boolean dbFlag;
										Bundle bundle = new Bundle();
										Message msg = new Message();
										// Rows already owned trigger a delete request; all others
										// trigger an add request.
										Boolean isExist = (Boolean)listData.get(onClickId).get("isExist");
										if(isExist)
										{
											dbFlag = false;
											// 移除
											result = ProtocolCommon.getInstance()
											.delMyCategory(listData.get(onClickId).get("id").toString()); 
											bundle.putInt("operate", DEL);
											listData.get(onClickId).put("button", R.drawable.strands_shop_on_add);
										}else{
											dbFlag = true;
											// 获取
											result = ProtocolCommon.getInstance()
											.addMyCategory(listData.get(onClickId).get("id").toString()); 
											listData.get(onClickId).put("button", R.drawable.strands_shop_add);
											bundle.putInt("operate", ADD);
										}
										// On success isExist is flipped, and the button is reset
										// to match the new state. For example, a successful add
										// sets isExist to true, shows strands_shop_on_add and puts
										// a new CategoryEntity at index 0 of myCategoryIdList.
										if (result == Constant.SERVICE_STATE_EXECUTE_SUCCEED) {
				    										listData.get(onClickId).put("isExist", !(isExist));
				    										int id = Integer.parseInt(listData.get(onClickId).get("id").toString());
				    										if(isExist){
				    											listData.get(onClickId).put("button",
				    													R.drawable.strands_shop_add);
				    											clearNotification(Integer.valueOf(String.valueOf(listData.get(onClickId).get("id"))));
				    											// 清除DataCache
				    											List<CategoryEntity> delList = new ArrayList<CategoryEntity>();
				    											for(CategoryEntity ce : DataCache.getInstance().myCategoryIdList){
				    												if(ce.getId() == id)
				    												{
				    													delList.add(ce);
				    												}
				    											}
				    											DataCache.getInstance().myCategoryIdList.removeAll(delList);
				    										}else{
				    											listData.get(onClickId).put("button",
				    													R.drawable.strands_shop_on_add);
				    											// 添加新数据到DataCache
				    											CategoryEntity ce = new CategoryEntity();
				    											ce.setId(id);
				    											ce.setCoverImage((String) listData.get(onClickId).get("faceurl"));
				    											ce.setTitle((String) listData.get(onClickId).get("name"));
				    											ce.setLatestInfo((String) listData.get(onClickId).get("desc"));
				    											DataCache.getInstance().myCategoryIdList.add(0, ce);
				    										}
				    										bundle.putString("name", listData.get(onClickId).get("name")
				    												.toString());
				    										bundle.putInt("isError", ACTION_SUCCESS);
				    										bundle.putInt("onClickId", onClickId);
				    										bundle.putString("id", listData.get(onClickId).get("id")
				    												.toString());
				    										Intent intent = new Intent();
				    										intent.setAction("MYCATEGORYS_REFRESH");
				    										sendBroadcast(intent);
				    										// dbFlag is false only on the remove path, which
				    										// also deletes the category from the local SQLite
				    										// store.
				    										if(!dbFlag){
				    											SQLiteProviderCommon.providerFactory(StrandsShopActivity.this)
				    											.removeCotegoryEntityById(listData.get(onClickId)
				    													.get("id").toString());
				    										}
										} else if (result == 40301) {
											bundle.putInt("isError", ADDED_FAIL);
											bundle.putInt("onClickId", onClickId);
										}else {
											bundle.putInt("isError", ADD_FAIL);
											bundle.putInt("onClickId", onClickId);
										}
										msg.setData(bundle);
										ssHandler.sendMessage(msg);
									}});
				}
			}
		}
	}
	
	/**
	 * 用于获取出错和成功的状态
	 */
	class StrandsShopHandler extends Handler {
		/**
		 * Every message dismisses the popup first, whatever its kind.
		 */
		public void handleMessage(Message msg) {
			if (popupWindow != null){
				popupWindow.dismiss();
			}
			String title = null;
			String actionStr = null;
			StringBuilder content = new StringBuilder();
			Bundle bundle = msg.getData();
			// List-load messages carry no "operate" value, so this reads 0 for them.
			int operate = bundle.getInt("operate");
			switch (bundle.getInt("isError")) {
			case GET_STRANDSSHOPLIST_SUCCESS:
				// 获加载节目列表
				getData(strandsShopList, 0);
				// The adapter is created only when rows exist, so an empty list leaves the list
				// view without an adapter.
				if(!(listData.isEmpty())){
					getInitView();
				}
				break;
			case GET_STRANDSSHOPLIST_FAIL:
				title = "节目列表获取失败";
				break;
			case ACTION_SUCCESS:
				Intent intent = new Intent();
				Bundle b = new Bundle();
				int id  = Integer.valueOf(bundle.getString("id"));
				intent.setAction("MYCATEGORYS_REFRESH");
				intent.putExtras(b);
				sendBroadcast(intent);
				if(operate == ADD){
					actionStr = "获取";
					content.append("你已成功获取了\"").append(
							listData.get(onClickId).get("name").toString())
							.append("\"的信息流。请在我的股讯中查看!");
					// 更新一次，则将状态更新为"0"
					if(DataCache.getInstance().latstInfoId.containsKey(String.valueOf(id))){
						DataCache.getInstance().latstInfoId.remove(String.valueOf(id));
					}
					DataCache.getInstance().latstInfoId.put(String.valueOf(id), "0");
					DataProvider.setEditor(getApplicationContext(), String.valueOf(id), "0");
				}
				if(operate == DEL)
				{
					actionStr = "移除";
					content.append("你已成功移除了\"").append(
							listData.get(onClickId).get("name").toString())
							.append("\"的信息流。");
					// 移除后默认将状态更新为"del"
					if(DataCache.getInstance().latstInfoId.containsKey(String.valueOf(id))){
						DataCache.getInstance().latstInfoId.remove(String.valueOf(id));
					}
					DataProvider.setEditor(getApplicationContext(), String.valueOf(id), "del");
				}
				title = actionStr + "成功!";
				// The worker thread has already changed the row's button and isExist, so this
				// redraw picks them up.
				StrandsShopAdapter.notifyDataSetChanged();
				break;
			case ADD_FAIL:
				if(operate == ADD){
					actionStr = "获取";
					content.append("获取\"")
					.append(listData.get(onClickId).get("name").toString())
					.append("\"的信息流失败!");
				}
				if(operate == DEL)
				{
					actionStr = "移除";
					content.append("移除\"")
					.append(listData.get(onClickId).get("name").toString())
					.append("\"的信息流失败!");
				}
				title = actionStr + "失败!";
				break;
			case ADDED_FAIL:
				title = "已经拥有该咨询,请查看我的股讯";
				break;
			}
			
			// A successful list load leaves title null, so no dialog is shown for it.
			if (!StringUtils.isEmpty(title)){
				prompt(title, content.toString());
			}
			// Reopens the gate so the next broadcast can start a new operation.
			popupWindowReturn = true;
		}
	}
}
