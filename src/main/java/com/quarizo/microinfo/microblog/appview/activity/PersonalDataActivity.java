/*
 * Shows one user's profile: avatar, nickname, address, bio and five counts. initView picks whose
 * profile from the extras and sets isMe when it matches the cached user. If there are no extras,
 * the cached user is shown. loadData fetches the profile and avatar on a worker thread and posts
 * HANDLE_REFRESH or HANDLE_NO_PERSONAL to PersonalDataHandler. refreshData then fills the views
 * and shows either the edit button or the follow button and bottom bar. Following runs its own
 * request guarded by attentionThreadFlag. onActivityResult reloads after an edit.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.entity.UserInfoEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.Utils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料页面
 *
 */
public class PersonalDataActivity extends BaseActivity {

	private ImageView headPortrait;// 显示用户头像
	private TextView name;// 显示用户昵称
	private TextView attentionBtn;//类似按钮，显示关注按钮，或者取消关注，只有在其他用户时才显示
	private TextView addressContent;//显示用户地址
	private TextView introduceContent;//显示用户简介
	private TextView attentionNum;//显示用户关注人数
	private TextView businessNum;//显示用户被粉人数
	private TextView twitterNum;//显示用户微博条数
	private TextView stockNum;//显示用户自选股数
	private TextView topicNum;//显示用户微话题数
	private View bottomLay;//只有其他用户时才显示
	private ImageView refurbish;//其他用户才显示，并且按钮为刷新语句
	private ImageView refer;// 其他用户才显示，按钮为提起语句
	private ImageView privateletter;//按钮为发送私信
	private TextView editBtn; // 编辑按钮，没有发布微博功能,只有自己才显示
	private UserInfoEntity userInfo;
	private UserEntity userE; //缓存信息
	private Bitmap avatarBt;
	private Handler handler;
	private Bundle budle;
	/**
	 * Message codes posted by loadData's worker and handled by PersonalDataHandler.
	 */
	final int HANDLE_REFRESH = 1;
	final int HANDLE_NO_PERSONAL = 2;
	
	@Override
	public void initListener() {
		//关注、被关注点击事件
		attentionNum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// userInfo is null until a load succeeds, so taps before that do nothing.
				if(userInfo!=null){
					Intent intent=new Intent(getApplicationContext(),AttentionActivity.class);
					intent.putExtra("userId", userInfo.getId());
					// The follow count opens AttentionActivity with type 1, and the fan count
					// below uses type 0.
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
			
		});
		businessNum.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(userInfo!=null){
					Intent intent=new Intent(getApplicationContext(),AttentionActivity.class);
					intent.putExtra("userId", userInfo.getId());
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			}
			
		});
		//微博条数点击事件
		twitterNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo!=null){
					Intent twitterIntent=new Intent(getApplicationContext(),MyhomeActivity.class);
					Bundle twitterBundle=new Bundle();
					// Unlike the other screens, this one receives userId as a String.
					twitterBundle.putString("userId", String.valueOf(userInfo.getId()));
					twitterBundle.putInt("logoRadio",Constant.LOGORADIO_MY_TWITTER);
					twitterIntent.putExtras(twitterBundle);
					startActivity(twitterIntent);
				}
			}
		});
		//自选股点击事件
		stockNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works only on the viewer's own profile, when the requested id or nickname
				// matches the cached user. It broadcasts personalDataSkip and then brings any
				// existing TabStyleActivity to the front.
				if(userE!=null && ((userId!=null && userId.equals(userE.getId())) || (nickname!=null && nickname.equals(userE.getNickname())))){
					Intent skipIntent=new Intent();
					skipIntent.setAction("com.quarizo.microinfo.R.personalDataSkip");
					sendBroadcast(skipIntent);
					Intent myStockIntent=new Intent(getApplicationContext(),TabStyleActivity.class);
					myStockIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(myStockIntent);
				}
			}
		});
		//微话题个数点击事件
		topicNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo!=null){
					Intent skipTopicsIntent=new Intent(getApplicationContext(),MyTopicsActivity.class);
					Bundle topicsBundle=new Bundle();
					topicsBundle.putInt("userId", userInfo.getId());
					skipTopicsIntent.putExtras(topicsBundle);
					startActivity(skipTopicsIntent);
				}
			}
		});
		//刷新按钮点击事件
		refurbish.setOnTouchListener(Utils.getTouchScale(this));
		refurbish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only once a profile has been shown, and loadData also ignores calls
				// while a request is running.
				if(userInfo!=null)
				loadData();
			}
		});
		//提起按钮点击事件
		refer.setOnTouchListener(Utils.getTouchScale(this));
		refer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userInfo!=null){
					Intent intent=new Intent(getApplicationContext(),ReleaseTwitterActivity.class);
					intent.putExtra("nickname", userInfo.getNickname());
					startActivity(intent);
				}
			}
		});
		//私信按钮点击事件
		privateletter.setOnTouchListener(Utils.getTouchScale(this));
		privateletter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),LetterSendActivity.class);
				intent.putExtra("nickName", userInfo.getNickname());
				startActivity(intent);
			}
		});
	}

	@Override
	public void initView() {
		budle=getIntent().getExtras();
		userE=DataCache.getInstance().user;
		if (budle != null) {
			// Bundle.getInt returns 0 for a missing key, so 0 means no id was given and the
			// nickname extra is used.
			userId=budle.getInt("userId");//用户id
			if(userId==null || userId==0)nickname=budle.getString("nickname");//昵称
			if(userId.equals(userE.getId()) || (nickname!=null && nickname.equals(userE.getNickname())))isMe=true;//如果点击了自己头像那么显示自己的资料，查看自己资料
		}else{
			// With no extras, the page shows the cached logged-in user.
			userId=userE.getId();//没有userId说明进来的就是自己的资料，直接获取
		}
		//消息机制
		handler = new PersonalDataHandler();
		headPortrait = (ImageView) findViewById(R.id.personal_data_image_headportrait);
		name = (TextView) findViewById(R.id.personal_data_text_name);
		attentionBtn = (TextView) findViewById(R.id.personal_data_btn_attention);
		addressContent = (TextView) findViewById(R.id.personal_data_text_address_content);
		introduceContent = (TextView) findViewById(R.id.personal_data_text_introduce_content);
		attentionNum = (TextView) findViewById(R.id.personal_data_text_attention_num);
		businessNum = (TextView) findViewById(R.id.personal_data_text_business_num);
		twitterNum = (TextView) findViewById(R.id.personal_data_text_twitter_num);
		stockNum = (TextView) findViewById(R.id.personal_data_text_stock_num);
		topicNum = (TextView) findViewById(R.id.personal_data_text_topic_num);
		bottomLay = findViewById(R.id.personal_data_layout_bottom);
		refurbish = (ImageView) findViewById(R.id.personal_data_image_refurbish);
		refer = (ImageView)findViewById(R.id.personal_data_image_refer);
		privateletter = (ImageView)findViewById(R.id.personal_data_image_privateletter);
		editBtn = (TextView) findViewById(R.id.personal_data_btn_edit);
	}

	public PersonalDataActivity() {
		setLayoutResID(R.layout.personal_data);
	}

	@Override
	public void onCreateBody() {
		// 移动端默认初始值
		super.titleText.setText(R.string.personaldata);
		//加载用户信息
		loadData();	
	}

	/**
	 * 刷新数据并将数据显示在视图中
	 */
	private void refreshData(){
		if (userInfo != null) {
			headPortrait.setImageBitmap(avatarBt);
			// A null nickname, the literal text "null" and an empty string all show as blank.
			if(userInfo.getNickname()!=null && !userInfo.getNickname().equals("null") && !userInfo.getNickname().equals("")){
				name.setText(userInfo.getNickname());
			}else{
				name.setText("");
			}			
			addressContent.setText(getAddress());
			// An empty or "null" bio leaves the text view unchanged.
			if (StringUtils.isNotEmpty(userInfo.getAboutMe()) && !userInfo.getAboutMe().equals("null")) {
				introduceContent.setText(userInfo.getAboutMe());
			}
			attentionNum.setText(String.valueOf(userInfo.getFollowCnt()));
			businessNum.setText(String.valueOf(userInfo.getFansCnt()));
			twitterNum.setText(String.valueOf(userInfo.getBlogsCnt()));
			stockNum.setText(String.valueOf(userInfo.getStocksCnt()));
			topicNum.setText(String.valueOf(userInfo.getTopicsCnt()));
			if(userE.getId()==userInfo.getId())isMe=true;//进来之后可能查询的是自己的资料，所以需要判断一下
			// isMe is never set back to false. After it is true, the edit button shows instead of
			// the follow controls.
			if(isMe){
				editBtn.setVisibility(View.VISIBLE);
				editBtn.setOnClickListener(edit_click);//编辑按钮事件
			}else{
				attentionBtn.setVisibility(View.VISIBLE);
				attentionBtn.setOnClickListener(attention_click);
				bottomLay.setVisibility(View.VISIBLE);
			}
			// 关注或者取消关注按钮的类型转换
			if (isMe || !userInfo.isWatcher()) {
				attentionBtn.setBackgroundResource(R.drawable.personal_data_attention_btn);
			} else if (!isMe && userInfo.isWatcher()) {
				attentionBtn.setBackgroundResource(R.drawable.personal_data_cancel_attention);
			}
		}
	}
	
	/**
	 * 加载用户信息
	 */
	private boolean refreshThreadFlag = true;//刷新线程的标识符
	/**
	 * refreshThreadFlag is false while a request is running, so repeated calls do nothing. Both
	 * HANDLE_REFRESH and HANDLE_NO_PERSONAL set it back.
	 */
	private void loadData(){
		if(refreshThreadFlag){
			// A toast appears each time a load really starts.
			Toast.makeText(getApplicationContext(), R.string.load_information,Toast.LENGTH_SHORT).show();
			new Thread(){
				@Override
				public void run() {
					int msgWhat;
					// userInfo and avatarBt are written on this worker thread. They are read on
					// the UI thread only after the message arrives. A failed lookup keeps the
					// profile already shown.
					UserInfoEntity info = ProtocolCommon.getInstance().personalData(userId,nickname);
					if(info != null){
						userInfo = info;
						// The avatar is looked up by the URL built from getAvatar, the same key
						// onActivityResult deletes after an edit.
						avatarBt = Utils.returnLocalBitMap(PersonalDataActivity.this, Utils.getUrl(userInfo.getAvatar()));
						msgWhat = HANDLE_REFRESH;
					}else{//如果当前用户信息为空，则提示该用户不存在或者在官方没有信息
						msgWhat = HANDLE_NO_PERSONAL;
					}
					Message m = new Message();
					m.what=msgWhat;
					handler.sendMessage(m);
				}
			}.start();
			// Cleared right after the thread starts. The handler sets it back only after this
			// method returns, because both run on the UI thread.
			refreshThreadFlag = false;
		}
	}
	
	/**
	 * 加载数据失败：提示该用户不存在或者在官方没有信息
	 */
	private void doNoPersonal() {
		showToast(R.string.toast_no_personal);
	}
	/**
	 * 进入编辑界面
	 */
	View.OnClickListener edit_click = new View.OnClickListener() {
		public void onClick(View v) {
			EditEvent();
		}
	};
	
	/**
	 * 编辑事件<br>将资料带进编辑界面
	 */
	public void EditEvent() {
		// Request code 0. onActivityResult ignores the request code and reacts only to result code
		// 2.
		Intent intent=new Intent(getApplicationContext(),DataEditActivity.class);
		Bundle b=new Bundle();
		b.putString("avatar", userInfo.getAvatar());
		// A blank nickname is passed as "" in both nickname and nicknameOld, so the editor gets
		// the same value for both.
		if(userInfo.getNickname()!=null&&!userInfo.getNickname().equals("null")&&!userInfo.getNickname().equals("")){
			b.putString("nickname", userInfo.getNickname());
			b.putString("nicknameOld", userInfo.getNickname());
		}else{
			b.putString("nickname", "");
			b.putString("nicknameOld", "");
		}
		b.putString("address", getAddress());
		b.putString("aboutMe", userInfo.getAboutMe());
		b.putString("aboutMeOld", userInfo.getAboutMe());
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	/**获取地址，国家+城市+区域
	 */
	public String getAddress(){
		// Joins the non-null parts with spaces, then removes any "null" text. For example, country
		// "CN", city "null" and district null give "CN null ", which becomes "CN  ".
		StringBuilder sb=new StringBuilder("");
		if(userInfo.getCountry()!=null){
			sb.append(userInfo.getCountry()).append(" ");
		}
		if(userInfo.getCity()!=null){
			sb.append(userInfo.getCity()).append(" ");
		}
		if(userInfo.getDistrict()!=null){
			sb.append(userInfo.getDistrict());
		}
		return sb.toString().replaceAll("null", "").toString();
	}
	
	/**
	 * 关注点击事件的监听器
	 */
	View.OnClickListener attention_click = new View.OnClickListener() {
		private String toastText;
		// Created with the listener object, so the follow result is handled on the thread that
		// builds the activity.
		private Handler aphd = new AttentionPersonHandler();
		private String state = "";
		private String opvisitpage = "opvisitpage";

		public void onClick(View v) {
			// Sends "0" to stop following a user already followed and "1" to follow, always with
			// the "opvisitpage" tag.
			if (userInfo.isWatcher()) // 已经关注
				state = "0";
			else
				state = "1";
			// 启动线程，请求服务器取消或者关注
			if(attentionThreadFlag){
				new Thread(new Runnable() {
					public void run() {
						JSONObject resultData = ProtocolCommon.getInstance().attentionPerson(String.valueOf(userInfo.getId()), state, opvisitpage);
						// The result stays false when the response is null or has no boolean
						// "result" field.
						boolean result = false;
						if(resultData!=null)
							try {
								result = resultData.getBoolean("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						Message m = new Message();
						Bundle b = new Bundle();
						b.putBoolean("result", result);
						m.setData(b);
						aphd.sendMessage(m);
					}
				}).start();
				attentionThreadFlag = false;
			}
		}

		class AttentionPersonHandler extends Handler {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				boolean result = msg.getData().getBoolean("result");
				if (result) {
					// 不同点击操作给用户的提示信息不同
					if (userInfo.isWatcher()) {
						userInfo.setWatcher(false);
						attentionBtn.setBackgroundResource(R.drawable.personal_data_attention_btn);
					} else {
						userInfo.setWatcher(true);
						attentionBtn.setBackgroundResource(R.drawable.personal_data_cancel_attention);
					}
					toastText = "操作成功！";
				} else {
					toastText = "操作失败！";
				}
				showToast(toastText);
				// Set back after both success and failure, so the button works again.
				attentionThreadFlag = true;
			}
		}
	};
	
	private boolean attentionThreadFlag = true;
	boolean isMe = false;
	/**
	 * Set in initView from the extras or the cached user. Sent with nickname to personalData.
	 */
	Integer userId=null;
	/**
	 * Read from the extras only when no non-zero userId was given.
	 */
	String nickname=null;
	

	/**
	 * 消息处理类
	 * 
	 */
	private class PersonalDataHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HANDLE_REFRESH://加载用户数据完毕
					// The flag is set back before the views are filled, so refresh can start a new
					// load.
					refreshThreadFlag = true;
					refreshData();				
					break;
				case HANDLE_NO_PERSONAL://如果当前用户信息为空，则提示该用户不存在或者在官方没有信息
					refreshThreadFlag = true;
					doNoPersonal();
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//如果被修改了,获取资料，重新加载显示
		if(resultCode==2){
			Utils.removeLocalBitmap(this, Utils.getUrl(userInfo.getAvatar()));//删除旧的头像文件
			loadData();
		}
	}
	
}
