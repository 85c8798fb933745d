/*
 * Searches users by a keyword that arrives by broadcast, shows them in a pageable list, and
 * follows a listed user when another broadcast names a row. The receiver calls loadData, which
 * fetches one page and each avatar on a worker thread and then posts to SearchPersonHandler, so
 * refreshData builds the rows on the main thread. searchPersonRefreshThreadFlag lets only one
 * fetch run at a time, and attentionThreadFlag does the same for follow requests. isSearchPerson
 * chooses between a new search, which resets the page to 1 and clears the rows, and appending a
 * further page. The back key opens ProChooseActivity.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.SearchUserEntity;
import com.quarizo.microinfo.entity.SearchUserEntityList;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索人的界面
 */
public class SearchPersonActivity extends BaseActivity{
	
	private BaseListView searchPersonListView;
	private UserEntity user;
	/**
	 * Row view ids, matched by position with the map keys in searchPersonListString; index 3,
	 * "logo", takes the follow-state image.
	 */
	private int[] searchPersonListInt = new int[]{R.id.search_person_item_image_headportrait,
			R.id.search_person_item_text_name,
			R.id.search_person_item_text_describe,
			R.id.search_person_item_image_logo};
	private String[] searchPersonListString = new String[]{"headportrait",
			"name",
			"describe",
			"logo"};
	/**
	 * Rows backing the adapter. Each map also holds "id", which onItemClick reads to find the user
	 * to follow.
	 */
	private List<HashMap<String,Object>> searchPersonList = new ArrayList<HashMap<String,Object>>();
	private SearchPersonHandler sph = new SearchPersonHandler();
	private SearchPersonAttentionHandler spah = new SearchPersonAttentionHandler();
	/**
	 * Written by the worker thread and read by refreshData once the handler message arrives.
	 */
	private SearchUserEntityList suel;
	private LinearLayout layoutProgressBar;
	/**
	 * searchPersonRefresh records whether the last page had entries. searchPersonRefreshThreadFlag
	 * is false while a fetch runs. isSearchPerson is false during a load-more, and
	 * searchPersonMoreFlag is false while a load-more is pending. When firstData is true,
	 * refreshData only notifies the adapter; when it is false, refreshData sets the adapter again.
	 */
	private boolean searchPersonRefresh = true,
			searchPersonRefreshThreadFlag = true,
			isSearchPerson = true,
			firstData,
			searchPersonMoreFlag;
	private SimpleAdapter searchPersonListAdapter;
	/**
	 * The next page to request. It is reset to 1 for a new search and increased after every
	 * non-null reply, including an empty one.
	 */
	private int page = 1;
	/**
	 * Both actions are registered in onCreate and handled by SearchPersonActivityReceiver.
	 */
	private final String searchPersonAttention="SEARCHPERSONACTIVITY.ATTENTION";
	private final String searchPerson="SEARCHPERSONACTIVITY.SEARCHPERSON";
	private SearchPersonActivityReceiver spar;
	private String keyword;
	private boolean attentionThreadFlag = true;
	
	public SearchPersonActivity() {
		super();
		// Created here so that onCreate can register it.
		spar = new SearchPersonActivityReceiver();
		setLayoutResID(R.layout.search_person);
		firstData = true;
		searchPersonMoreFlag = true;
	}
	
	@Override
	public void initListener() {
		searchPersonListView.setOnClickmMoreViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchPersonMoreFlag && searchPersonRefreshThreadFlag){//防止第一次载入更多还没完成，第二次载入更多
					// With isSearchPerson false, loadData keeps the current page and refreshData
					// appends rather than clears. With firstData true, refreshData notifies the
					// adapter instead of replacing it.
					isSearchPerson = false;
					firstData = true;
					searchPersonMoreFlag = false;
					searchPersonListView.moreDataLoadStart();
					loadData();
				}
			}
		});
		
		searchPersonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	}
	
	@Override
	public void initView() {
		user = DataCache.getInstance().user;
		searchPersonListView = (BaseListView)findViewById(R.id.search_person_view_list);
		layoutProgressBar = (LinearLayout) findViewById(R.id.searhc_person_layout_progressBar);
		
	}
	
	@Override
	public void onCreateBody() {
		getView();
	}
	
	/**
	 * 初始化列表适配器
	 */
	public void getView(){
		searchPersonListAdapter = new InEventAdapter(getApplicationContext(), searchPersonList,
				R.layout.search_person_item, searchPersonListString, searchPersonListInt);
	}
	
	/**
	 * 读取数据，开启一次线程
	 */
	public void loadData(){
		// refreshData sets this back to true, so a second call made before then does nothing.
		if(searchPersonRefreshThreadFlag){
			searchPersonRefreshThreadFlag = false;
			if(isSearchPerson){
				page = 1;
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The network call and the avatar decoding stay off the main thread; results
					// reach the UI only through sph.
					suel = ProtocolCommon.getInstance().searchUserEntity(keyword, page);
					if(suel != null){
						List<SearchUserEntity> searchUserList = suel.getUserEntitys();
						if (searchUserList == null || searchUserList.size() <= 0) {
							// An empty page leaves searchPersonRefresh false, so refreshData shows
							// the no-result toast instead of adding rows.
							searchPersonRefresh = false;
						} else {
							searchPersonRefresh = true;
							Bitmap faceBitmap;
							for(SearchUserEntity sue : searchUserList){
								faceBitmap = Utils.returnLocalBitMap(SearchPersonActivity.this,Utils.getUrl(sue.getAvatar()));
								sue.setFaceBitmap(faceBitmap);
							}
						}
						// For example, a new search sets page to 1, requests page 1, and leaves 2
						// for the next load-more.
						page ++;
						Message m = new Message();
						sph.sendMessage(m);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 刷新界面数据，在loadData方法后被调用
	 */
	public void refreshData(){
		if(searchPersonRefresh){
			if(isSearchPerson){
				searchPersonList.clear();
			}
			List<SearchUserEntity> searchUserList = suel.getUserEntitys();
			HashMap<String,Object> map;
			for (SearchUserEntity sue : searchUserList) {
				map = new HashMap<String,Object>();
				map.put(searchPersonListString[0], sue.getFaceBitmap());
				map.put(searchPersonListString[1], sue.getNickname());
				map.put(searchPersonListString[2], sue.getAboutMe());
				// States 0 and 2 get attention_one and states 1 and 3 get attention_two. Any other
				// state puts null under "logo".
				switch (sue.getWatchState()) {
				case 0:
					map.put(searchPersonListString[3], R.drawable.attention_one);
					break;
				case 1:
					map.put(searchPersonListString[3], R.drawable.attention_two);
					break;
				case 2:
					map.put(searchPersonListString[3], R.drawable.attention_one);
					break;
				case 3:
					map.put(searchPersonListString[3], R.drawable.attention_two);
					break;
				default:
					map.put(searchPersonListString[3], null);
					break;
				}
				map.put("id", sue.getId());
				searchPersonList.add(map);
			}
			// After a search broadcast, firstData is false, so the list is rebound and scrolled to
			// the top. After a load-more, it is true and the new rows are only announced to the
			// adapter.
			if(!firstData){
				layoutProgressBar.setVisibility(View.GONE);
				searchPersonListView.setAdapter(searchPersonListAdapter);
				searchPersonListView.setSelection(0);
				isSearchPerson = true;
			} else{
				searchPersonListAdapter.notifyDataSetChanged();
			}
			
		} else{
			showToast(R.string.search_text);
			layoutProgressBar.setVisibility(View.GONE);
		}
		
		// Restored on both branches, so the next search or load-more can start.
		searchPersonRefreshThreadFlag = true;
		if(isSearchPerson){
			searchPersonListView.setSelection(0);
		}
		// Ends a pending load-more by restoring both flags and telling the list view that loading
		// finished.
		if(!searchPersonMoreFlag){
			searchPersonMoreFlag = true;
			isSearchPerson = true;
			searchPersonListView.moreDataloadComplete();
		}
	}
	
	/**
	 * 关注点击事件方法
	 * @param onClickId
	 */
	public void onItemClick(final int onClickId){
		// onClickId is a position in searchPersonList, not a user id. The request is skipped while
		// one is running, or when the row's id equals the logged-in user's id.
		final Integer userId = (Integer)searchPersonList.get(onClickId).get("id");
		if(attentionThreadFlag){
			if(user.getId() != userId){
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject resultData = ProtocolCommon.getInstance().attentionPerson(userId.toString(), "1", "opvisitpage");
						boolean result = false;
						// A null reply, or one without a boolean "result", is treated as a
						// failure.
						if(resultData != null){
							try {
								result = resultData.getBoolean("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message m = new Message();
						Bundle b = new Bundle();
						b.putBoolean("result", result);
						b.putInt("onClickId", onClickId);
						m.setData(b);
						spah.sendMessage(m);
					}
				}).start();
				// Set on the main thread after start(). SearchPersonAttentionHandler sets it back
				// when the reply is handled.
				attentionThreadFlag = false;
			}
		}
	}
	
	/**
	 * 修改状态的方法
	 * @param id
	 */
	public void setItem(int id){
		// Switches that row's logo to the followed image; id is a list position.
		searchPersonList.get(id).put("logo", R.drawable.attention_two);
		searchPersonListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
		filter.addAction(searchPersonAttention);
		filter.addAction(searchPerson);
		// Only senders holding Constant.BROADCAST_PERMISSION can deliver these actions.
		registerReceiver(spar, filter, Constant.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate.
		unregisterReceiver(spar);
		super.onDestroy();
	}
	
	/**
	 * 关注线程返回值，判断成功关注后改变状态。
	 */
	class SearchPersonAttentionHandler extends Handler{
		/**
		 * Runs on the main thread where the handler was created, so it may change the rows and the
		 * adapter.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			boolean result = b.getBoolean("result");
			String toastText = null;
			if(result){
				toastText = "关注成功！";
				setItem(b.getInt("onClickId"));
			} else{
				toastText = "关注失败！";
			}
			Toast.makeText(SearchPersonActivity.this.getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
			
			attentionThreadFlag = true;
		}
	}
	
	/**
	 * 刷新数据的线程返回处理
	 */
	class SearchPersonHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The message carries no data; refreshData reads suel and the flags directly.
			refreshData();
		}
	}
	
	/**
	 * 广播接收器
	 */
	class SearchPersonActivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle b = intent.getExtras();
			String action = intent.getAction();
			
			// Follow broadcasts carry "onClickId" and search broadcasts carry "keyword".
			if(searchPersonAttention.equals(action)){
				SearchPersonActivity.this.onItemClick(b.getInt("onClickId"));
			} else if(searchPerson.equals(action)){
				keyword = b.getString("keyword");
				// The first search shows the progress layout, while later ones only show a toast.
				if(firstData){
					firstData = false;
					layoutProgressBar.setVisibility(View.VISIBLE);
				} else{
					SearchPersonActivity.this.showToast(R.string.load_information);
				}
				loadData();
			}
			
		}
	}
	
	/**
	 * 重写了onKeyDown方法，捕捉返回键，跳转到ProChooseActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens ProChooseActivity; other keys go to the superclass but still
		// return false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(SearchPersonActivity.this,ProChooseActivity.class);
			startActivity(intent);
			return true;
		} else{
		super.onKeyDown(keyCode, event);
		return false;
		}
	}
}
