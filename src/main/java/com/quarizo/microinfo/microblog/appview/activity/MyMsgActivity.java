package com.quarizo.microinfo.microblog.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.widget.SpecialTabActivity;
import com.quarizo.microinfo.utils.Constant;

/**
 * 我的消息类
 * 
 */
public class MyMsgActivity extends SpecialTabActivity {

	private static final int TAB_ATME = 0;		//@分组
	private static final int TAB_COMMENT = 1;	//评论分组
	private static final int TAB_lETTER = 2;	//私信分组
	
	private Handler handler;
	private BroadcastReceiver refReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymsg_toptab);
		
		initView();

		Integer[] tabBgRes = new Integer[]{R.drawable.top_tab_side_selector, 
				R.drawable.top_tab_centre_selector, 
				R.drawable.top_tab_side_selector};
		setTabChildBackground(tabBgRes);
		Intent intent = getNewIntent();
		Bundle atMeBundle = new Bundle();
		atMeBundle.putInt("logoRadio", Constant.LOGORADIO_AT_MY);
		intent.putExtras(atMeBundle);
		addNewTab("@我的", MyhomeActivity.class, "AtMe");
		
		getNewIntent();
		addNewTab("评论", MyCommentActivity.class, "MyComment");
		
		getNewIntent();
		addNewTab("私信", MyLetterActivity.class, "MyLetter");
		setTabWidgetHeight(50);
		
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quarizo.microinfo.R.sysMsgNotity");
		// 注册广播
		this.registerReceiver(refReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		
		//发送消息刷新标识
		Message m = new Message();
		handler.sendMessage(m);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(refReceiver);
	}
	
	private void initView(){
		handler = new MyMsgActivityHandler();
		refReceiver = new MyMsgActivityReceiver();
	}
	
	private void tabMsgSwitcher(int tabIndex, boolean msgFlag){
		View v = this.getTabWidget().getChildAt(tabIndex).findViewById(R.id.icon);
		if(v!=null){
			if(msgFlag){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.GONE);
			}
		}
	}
	
	private class MyMsgActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Boolean[] userMsgs = DataCache.getInstance().userMsgs;
			Boolean[] userMsgsFlags = DataCache.getInstance().getUserMsgsFlags();
			if(userMsgs!=null && (userMsgsFlags[MsgService.MSG_ATME]||userMsgsFlags[MsgService.MSG_COMMENT]||userMsgsFlags[MsgService.MSG_LETTER])){
				if(userMsgsFlags[MsgService.MSG_ATME]){
					tabMsgSwitcher(TAB_ATME, userMsgs[MsgService.MSG_ATME]);
				}
				if(userMsgsFlags[MsgService.MSG_COMMENT]){
					tabMsgSwitcher(TAB_COMMENT, userMsgs[MsgService.MSG_COMMENT]);
				}
				if(userMsgsFlags[MsgService.MSG_LETTER]){
					tabMsgSwitcher(TAB_lETTER, userMsgs[MsgService.MSG_LETTER]);
				}
			}
		}
	}
	
	class MyMsgActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				String action = intent.getAction();
				if ("com.quarizo.microinfo.R.sysMsgNotity".equals(action)) {
					//发送消息刷新标识
					Message m = new Message();
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
