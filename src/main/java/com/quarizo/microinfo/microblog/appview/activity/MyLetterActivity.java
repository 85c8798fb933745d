package com.quarizo.microinfo.microblog.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PrivateLetterEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的私信类
 */
public class MyLetterActivity extends BaseActivity{

	//letter list
	private BaseListView listView;
	// 数据内容
	private List<PrivateLetterEntity> myLetterlist;
	private InEventAdapter myLetterAdapter;

	final int UPDATE_REFRESH = 1; // 刷新
	final int UPDATE_MORE = 0;// 更多
	final int UPDATE_DEFAULT = 2;// 默认按钮
	final int HANDLER_HEADER = 3;

	private int updateMode = UPDATE_DEFAULT; // 列表是 更多还是刷新
	private String LIST_REDITECT = null; // 列表下边标志

	// 定义底部"正在加载"页面控件
	private LinearLayout waiteLinearlayout;

	// 用于存放 私信内容
	private LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	private UserEntity user;
	private Integer formUserId=0;
	private MyLetterHandler myLetterHandler = new MyLetterHandler();
	int postListSize=0;
	private static final String DELETE_MY_LETTER = "DELETE_MY_LETTER_RECEIVER";
	private boolean refreshData=false;
	private MyLetterReceiver mlr;
	private String nickName = null;
	private DeletePrivateLetterHandler dplh;
	private int viewPosition=0;
	private boolean refreshAndMore = false;
	private int refreshNumber = 0;

	public MyLetterActivity(){
		setLayoutResID(R.layout.myletter);
		mlr = new MyLetterReceiver();
		dplh = new DeletePrivateLetterHandler();
	}

	@Override
	public void initListener() {
		listView.setOnRefreshListener(new DropDownRefreshListener());
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {	
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo)menuInfo;
				viewPosition = info.position;
				// 头部和底部不是数据行
				if(viewPosition!=0 && viewPosition!=listView.getCount()-1){
					formUserId=(Integer) listData.get(viewPosition-1).get("formUserId");
					nickName = (String) listData.get(viewPosition-1).get("name");
					menu.setHeaderTitle("操作菜单");
					menu.add(0, 0, 0, "　查看对话");
					menu.add(0, 1, 0, "　回复私信");
					menu.add(0, 2, 0, "　删除此人的私信");
					menu.add(0, 3, 0, "　查看用户资料");
					menu.add(0, 4, 0, "　取消");
				}
			}
		}); 
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String formUserId = String.valueOf(listData.get(position-1).get("formUserId"));
				Intent letterSingleIntent = new Intent(getApplicationContext(),LetterSingleActivity.class);	
				Bundle letterSingleBundle = new Bundle();
				letterSingleBundle.putString("formUserId", formUserId);
				letterSingleIntent.putExtras(letterSingleBundle);
				startActivity(letterSingleIntent);
			}
		});
	}

	@Override
	public void initView() {	
		listView = (BaseListView) findViewById(R.id.myletter_lv_list);
		waiteLinearlayout = (LinearLayout)findViewById(R.id.myhome_layout_progressBar);
		user = DataCache.getInstance().user;
	}

	@Override
	public void onCreateBody() {
		setData();
		getServerData();
	}

	public void setData() {
		String[] myletterStr = new String[] { "face","sendto","name", "time","context","rdtcontext","redirect","comment" };
		myLetterAdapter = new 
				InEventAdapter(this.getApplicationContext(),
						listData, R.layout.myletter_item_n_comment, myletterStr, new int[] {
								R.id.myletter_item_img_face,
								R.id.myletter_item_txt_sendto,
								R.id.myletter_item_txt_name,
								R.id.myletter_item_txt_time,
								R.id.myletter_item_txt_context,
								R.id.myletter_item_txt_rdtcontext,
								R.id.myletter_item_txt_redirect,
								R.id.myletter_item_txt_comment });
	}

	public void selectOne() {
		listView.setSelection(1);
	}


	// 下拉刷新监听器
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		public void onRefresh() {
			if(refreshAndMore){
				refreshAndMore = false;
				updateMode = UPDATE_REFRESH;
				getServerData();
			}else{
				showToast(R.string.data_obtained_please_later);
				listView.endRefresh();
			}
		}
	}

	// 更多内容监听器
	class MoreOnClickListener implements View.OnClickListener {
		public void onClick(View arg0) {
			if(refreshAndMore && (postListSize<=0 || postListSize>=Constant.MORE_LOAD_NUMBER)){
				refreshAndMore = false;
				listView.moreDataLoadStart();
				updateMode = UPDATE_MORE;
				getServerData();
			}else if(!refreshAndMore){
				showToast(R.string.data_obtained_please_later);
			}else if(postListSize>0 && postListSize<Constant.MORE_LOAD_NUMBER){
				showToast(R.string.no_more_data);
			}
		}
	}

	public void getServerData() {
		LIST_REDITECT = updateMode == UPDATE_MORE && listData.size() > 0 ? String.valueOf(listData.getLast().get("id")) : null;
		new Thread( new Runnable() {
			@Override
			public void run() {
				if(user!=null && user.getId()!=0){
					myLetterlist = callRequest(LIST_REDITECT);	 //myAllPrivateLette						
					for(PrivateLetterEntity ple:myLetterlist){ // 头像在此下载，dataAddFilling在界面线程只读缓存
						Utils.returnLocalBitMap(MyLetterActivity.this,Utils.getUrl(ple.getFromAvatar()));
					}

					if(updateMode == UPDATE_REFRESH && myLetterlist!=null && myLetterlist.size()>0){
						if(listData!=null && listData.size()>0){
							for(PrivateLetterEntity ple:myLetterlist){
								if(String.valueOf(ple.getId()).equals(String.valueOf(listData.get(0).get("id")))){
										break;	
								}
								refreshNumber = refreshNumber + 1;
							}
						}else{
							refreshNumber = 0;
						}
					}else{
						refreshNumber = 0;
					}	

					Message m = new Message();
					m.arg1 = updateMode;
					myLetterHandler.sendMessage(m);
				}
			}	
		}).start();
	}
	
	// (业务逻辑)post请求
	public List<PrivateLetterEntity> callRequest(String offset) {//myAllPrivateLette
		return ProtocolCommon.getInstance().myAllPrivateLette(user.getId(), null, offset, Constant.CMD_MY_PRIVATE_LETTER);

	}

	private void dataAddFilling(List<PrivateLetterEntity> rpostList,Integer updateFlag) {
		for (PrivateLetterEntity ple : rpostList) {
			HashMap<String, Object> map = new HashMap<String, Object>();	
			map.put("id", ple.getId());
			if(user.getId().intValue() == ple.getFormUserId()){//是我发送的
				map.put("sendto", getApplicationContext().getResources()
						.getString(R.string.myletter_item_sendto));
				map.put("name", ple.getToNickname());
				map.put("formUserId", ple.getTouserId());
			}else{//我收到的
				map.put("sendto", null);
				map.put("name", ple.getFromNickname());
				map.put("formUserId", ple.getFormUserId());
			}
			map.put("face", Utils.returnLocalBitMap(this,Utils.getUrl(ple.getFromAvatar())));
			map.put("context",ple.getMessage());		
			map.put("time", DateUtil.showFriendTime(ple.getCreateDate()));
			map.put("ple", ple);
			switch(updateFlag){
			case UPDATE_MORE:
				listData.addLast(map);
				break;
			case UPDATE_REFRESH:
				listData.add(map);
				break;
			default:
				listData.add(map);
			}
		}
	}


	public void setInitHeadImage() {
		myLetterAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}
				return false;
			}
		});
	}	

	 @Override   
	    public boolean onContextItemSelected(MenuItem item) {   
	        switch (item.getItemId()) {   
	        case 0:
					Intent letterSingleIntent = new Intent(getApplicationContext(),LetterSingleActivity.class);	
					Bundle letterSingleBundle = new Bundle();
					letterSingleBundle.putString("formUserId", String.valueOf(formUserId));
					letterSingleIntent.putExtras(letterSingleBundle);
					startActivity(letterSingleIntent);
	        	break;   
	        case 1:   
	        		Intent letterSendIntent = new Intent(getApplicationContext(),LetterSendActivity.class);	
					Bundle LetterSendBundle = new Bundle();
					LetterSendBundle.putString("nickName", nickName);
					letterSendIntent.putExtras(LetterSendBundle);
					startActivity(letterSendIntent);
	        	break;   
	        case 2:   
	        		new DeleteAllLetter().start();
	        	break;   
	        case 3:
	        		Intent pdIntent = new Intent(getApplicationContext(),PersonalDataActivity.class);	
					Bundle pdb = new Bundle();
					pdb.putInt("userId", formUserId);
					pdIntent.putExtras(pdb);
					startActivity(pdIntent);
				break;
	        default:   
	    }  
		return super.onContextItemSelected(item);   
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent intent = new Intent(this, ProChooseActivity.class);
			startActivity(intent);
			return true;
		}
		super.onKeyDown(keyCode, event);
		return false;
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();  
		filter.addAction(DELETE_MY_LETTER);  
        registerReceiver(mlr, filter, Constant.BROADCAST_PERMISSION, null);
	}
	 
	@Override
	protected void onDestroy() {
		unregisterReceiver(mlr);
		super.onDestroy();
	}

	class MyLetterHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(updateMode==UPDATE_REFRESH){
				listData.clear();
			}
			postListSize = myLetterlist.size();
			dataAddFilling(myLetterlist, updateMode);
			super.handleMessage(msg);
			switch (msg.arg1) {
			case UPDATE_MORE://更多
				listView.moreDataloadComplete();
				myLetterAdapter.notifyDataSetChanged();
				break;
			case UPDATE_REFRESH://刷新
				listView.endRefresh(getApplicationContext(), refreshNumber, Constant.TOAST_TOP_HEIGHT_FIFTY);
				refreshNumber = 0;
				myLetterAdapter.notifyDataSetChanged();
				selectOne();
				try{
					Boolean[] userMsgs = DataCache.getInstance().userMsgs;
					userMsgs[MsgService.MSG_LETTER] = false;
					sendBroadcast( new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
				}catch(Exception e){
					Log.e("PGK","System Msg Error!");
					e.printStackTrace();
				}
				break;
			case UPDATE_DEFAULT://转圈圈加载
				waiteLinearlayout.setVisibility(View.GONE);
				listView.setAdapter(myLetterAdapter);
				selectOne();
				break;
			default:
				break;
			}
			setInitHeadImage();
			myLetterAdapter.notifyDataSetChanged();
			refreshAndMore = true;

		}
	}
	class MyLetterReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(DELETE_MY_LETTER.equals(action)){
				updateMode = UPDATE_REFRESH;
				refreshData = true;
			}
		}
	}

	class DeleteAllLetter extends Thread{
		@Override
		public void run() {
			JSONObject resultData = ProtocolCommon.getInstance().deleteLetter(Constant.CMD_DELETE_A_CERTAIN_PRIVATE_LETTER, formUserId);
			
			String msg = null;	
			int statusCode=0;
			try {
				statusCode=resultData.getInt("statusCode");
				if(statusCode==Constant.SERVICE_STATE_EXECUTE_SUCCEED){
					msg="删除私信成功！";
				}else{
					msg="删除私信失败！";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message m = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("statusCode", statusCode);
			bundle.putString("msg", msg);
			m.setData(bundle);
			dplh.sendMessage(m);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(refreshData){
			showToast(R.string.load_information);
			refreshData = false;
			getServerData();
		}
    }
	
	class DeletePrivateLetterHandler extends Handler{
		@Override
		public void  handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String toastText= bundle.getString("msg");
			Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
			if(bundle.getInt("statusCode")==Constant.SERVICE_STATE_EXECUTE_SUCCEED){
				listData.remove(viewPosition-1);
				myLetterAdapter.notifyDataSetChanged();
			}
		}
	}

}
