/*
 * Shows a scrolling list of posts in one of five modes: home feed, search, a user's own posts,
 * mentions, or a topic. The mode comes from the "logoRadio" intent extra. Worker threads fetch
 * posts through ProtocolCommon and turn each post into a row map. They then message myhomeHandler,
 * which changes listData and the adapter on the handler's thread. headId and tailId mark the ends
 * of the loaded range, so pull-to-refresh can ask for newer posts and "more" for older ones. The
 * refreshAndMore flag keeps loads from overlapping, and a broadcast receiver starts refreshes or
 * searches.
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
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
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

import org.apache.commons.lang.StringUtils;

public class MyhomeActivity extends BaseActivity {
	
	/**
	 * Intent extras read in initView; later kept only for reference.
	 */
	private Bundle bundle;
	
	public BaseListView listView; //列表对象
	
	private LinearLayout waiteLinearlayout;  //等待进度条
	
	private InEventAdapter inEventAdapter; //自定义Adapter
	
	/**
	 * Mode selector from the "logoRadio" extra, matched against MY_HOME through MY_TOPICS. It
	 * stays null when the activity is started without extras, and the switch in onCreateBody
	 * unboxes it.
	 */
	private Integer logoRadio; //获取数据来源标识
	
	final int LIST_REDITECT = 0; //转发内容显示
	final int UPDATE_REFRESH = 0; //内容以刷新形式添加
	final int UPDATE_MORE = 1; //内容以更多形式添加
	final int UPDATE_DEFAULT = 2;
	
	private final int ITEM_COMMENT = 0;
	private final int ITEM_TRANSMIT = 1;
	private final int ITEM_ORIGINAL_TRANSMIT = 2;
	private final int ITEM_PERSONAL_DATA = 3;
	private final int ITEM_SEND_LETTER = 4;
	
	private final int HANDLER_INIT_DATA = 1;
	private final int HANDLER_HEADER = 2;
	private final int HANDLER_REFRESH = 3;
	private final int HANDLER_MORE = 4;
	private final int HANDLER_SEARCH_SPECIAL = 5;
	
	private final int MY_HOME = 1; //首页
	private final int SEARCH_WITTERA = 2; //搜索微博
	private final int MY_TWITTER = 3; //我的微博
	private final int AT_ME = 4; //@我的
	private final int MY_TOPICS = 5; //话题
	
	private String userId;
	
	private String searchValue;
	
	/**
	 * Posts from the last fetch. The two-argument and three-argument getData methods clear this
	 * list after building rows, so read its size before calling either one.
	 */
	private LinkedList<PostEntity> postList = new LinkedList<PostEntity>();
	
	/**
	 * Row maps backing the adapter. The worker threads write it directly through the two-argument
	 * getData, while the handler adds to it or replaces it.
	 */
	public LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	// 条目选择时获取对象
	private PostEntity postEntity;

	/**
	 * Start point for refresh requests. It is "0" when the first load returned nothing, and it is
	 * updated from each refresh batch.
	 */
	private String headId = null; //表示第一项ID
	/**
	 * Start point for "more" requests: the id of the last post in the most recent initial or
	 * "more" batch.
	 */
	private String tailId = null; //表示最后一项ID
	private String parentId = "1243233";
	private String curId = "1243233";
	private String postformMsg = "";
	private String topicName;

	private final String myHomeRefresh = "REFRESH";
	private final String searchTwitter = "SEARCHTWITTERACTIVITY.DATAREFRESH";
	
	/**
	 * True until search results have been shown once. It decides whether HANDLER_SEARCH_SPECIAL
	 * attaches a new adapter or only notifies the existing one.
	 */
	private boolean initialize = true;
	
	/**
	 * Set from the search broadcast. When true and rows already exist, the next search result
	 * replaces the list instead of being appended.
	 */
	private boolean result = false; //包含特定用户微博返回结果
	
	private int page = 1; //@我的分页
	
	/**
	 * Size of the last initial or "more" batch. getMore compares it with Constant.MORE_LOAD_NUMBER
	 * to decide whether older posts may remain.
	 */
	int postListSize=0; //判断更多数据
	
	private boolean backExitFlag = false;
	
	private boolean pdData = false; //参与searchThread线程判断是否展示数据
	
	/**
	 * Lets only one search run at a time. The receiver clears it and the handler sets it back
	 * after every message.
	 */
	private boolean searchPd = true;

	/**
	 * True when no fetch is running. Each refresh or "more" clears it before starting its thread,
	 * and the thread sets it back when done.
	 */
	private boolean refreshAndMore = false; //用于阻塞异步框
	
	/**
	 * Number of new posts from the last refresh, passed to endRefresh for its notice and then
	 * reset to 0.
	 */
	private int refreshNumber = 0; //刷新数据条数
	
	private ReceiverActivity ra; //广播接收器
	
	/**
	 * Every UI change for fetched data goes through here, so the worker threads never touch the
	 * list view themselves.
	 */
	Handler myhomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First load finished: build the adapter over listData, attach it, then install the
			// bitmap binder through HANDLER_HEADER.
			case HANDLER_INIT_DATA:
				waiteLinearlayout.setVisibility(View.GONE);
				getInitView();
				showView();
				setMyhomeListHeadShow();
				break;
			case HANDLER_HEADER:
				setInitHeadImage();
				inEventAdapter.notifyDataSetChanged();
				break;
			case HANDLER_REFRESH:
				// The refreshed rows built by refReshThread go to the top here, on the list's own
				// thread.
				if(msg.obj != null){
					listData.addAll(0, (List<HashMap<String, Object>>) msg.obj);
				}
				listView.endRefresh(getApplicationContext(),refreshNumber,Constant.TOAST_TOP_HEIGHT_FIFTY);
				refreshNumber = 0;
				// In mentions mode the refresh thread leaves the fetched posts in postList. They
				// are rebuilt here in server order, replacing the old rows, and the
				// unread-mentions flag is cleared.
				if(logoRadio == AT_ME && postList!=null && postList.size()>0 && listData != null && listData.size()>0){
					listData.clear();
					getData(postList, UPDATE_MORE);
					try {
						DataCache.getInstance().userMsgs[MsgService.MSG_ATME] = false;
						sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
					} catch (Exception e) {
					}
				}
				// A null adapter means the first load never showed, so a full load runs instead,
				// with back navigation going to ProChooseActivity.
				if (inEventAdapter != null) {
					UpdateListTime(); //更新时间
					inEventAdapter.notifyDataSetChanged();
					setSelect();
				} else {
					backExitFlag = true;
					setMyhomeListShow();
				}
				break;
			case HANDLER_MORE:
				listData.addAll((List<HashMap<String, Object>>) msg.obj);
				inEventAdapter.notifyDataSetChanged();
				listView.moreDataloadComplete();
				break;
			case HANDLER_SEARCH_SPECIAL:
				waiteLinearlayout.setVisibility(View.GONE);
				//临时实体集合
				LinkedList<HashMap<String, Object>> tempList = new LinkedList<HashMap<String, Object>>();
				// A search for a specific user replaces the current rows. Any other search builds
				// rows from postList into tempList, and listData is pointed at the result.
				if(result && listData != null && listData.size()>0){ //@搜索指定用户
					initialize = true;
					listData.clear();
					inEventAdapter.notifyDataSetChanged();
					listData = (LinkedList<HashMap<String, Object>>) getData(postList, UPDATE_DEFAULT, tempList);
					inEventAdapter.notifyDataSetChanged();
				}else{
					listData = (LinkedList<HashMap<String, Object>>) getData(postList, UPDATE_MORE, tempList);
				}
				// pdData is set in callRequest from whether the search returned posts. An empty
				// result only shows a toast.
				if(pdData){
					getInitView();
					if (initialize) {
						initialize = false;
						setMyhomeListHeadShow();
						showView();
					} else {
						setMyhomeListHeadShow();
						inEventAdapter.notifyDataSetChanged();
					}
					result = false;
					listView.setSelection(1);
				}else{
					showToast(R.string.search_text);
				}
				break;
			}
			searchPd = true;
		}
	};

	/**
	 * Gives BaseActivity the layout resource to inflate.
	 */
	public MyhomeActivity() {
		setLayoutResID(R.layout.myhome);
	}

	/**
	 * 展示列表数据
	 */
	public void setMyhomeListShow() {
		// Fetches the first page on a worker thread, and only when a cached user with a non-zero
		// id exists. Otherwise nothing is loaded and refreshAndMore stays false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserEntity u = DataCache.getInstance().user;
				if (u != null && u.getId().intValue() != 0) {
					// Forward "1" with start id "0" requests the first page. "More" later repeats
					// forward "1" with tailId, and refresh uses forward "0" with headId.
					postList = callRequest("1", "0");
					postListSize = postList.size();
					if (postList != null && postList.size() > 0) {
						headId = postList.get(0).getId().toString();
						// The home feed's unread flag is cleared once its first page arrives, and
						// a broadcast tells listeners the unread state changed.
						if(logoRadio == MY_HOME){
							try {
								DataCache.getInstance().userMsgs[MsgService.MSG_HOME] = false;
								sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
							} catch (Exception e) {
								Log.e("PGK", "System Msg Error!");
								e.printStackTrace();
							}
						}
						tailId = postList.get(postList.size() - 1).getId()
								.toString();
					} else { //没有用户微博内容
						headId = "0";
						tailId = "0";
					}
					// Search mode skips building rows here, because HANDLER_SEARCH_SPECIAL builds
					// them from postList into a separate list.
					if(logoRadio != SEARCH_WITTERA){
						getData(postList, UPDATE_DEFAULT);
					}
					if(logoRadio == SEARCH_WITTERA){
						myhomeHandler.sendEmptyMessage(HANDLER_SEARCH_SPECIAL);
					}else{
						//数据显示
						myhomeHandler.sendEmptyMessage(HANDLER_INIT_DATA);
					}
					refreshAndMore = true;
				}
			}
		}).start();
	}
	/**
	 * 个人资料初始化头像
	 */
	public void setMyhomeListHeadShow() {
		// Only checks that a cached user exists before asking the handler to install the image
		// binder.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserEntity u = DataCache.getInstance().user;
				if (u != null) {
					// 加载框数据显示
					myhomeHandler.sendEmptyMessage(HANDLER_HEADER);
				}
			}
		}).start();
	}
	
	/**
	 * 描述：设置监听器
	 * 
	 */
	@Override
	public void initListener() {
		listView.setOnRefreshListener(new DropDownRefreshListener()); //实现刷新接口
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());  //加载更多
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is not a data row, so data rows are offset by one. For example,
				// position 3 opens the post in listData index 2.
				if (arg2 > 0) {
					PostEntity postEntity = (PostEntity) listData.get(arg2 - 1).get("post");
					if (postEntity != null) {
						Intent intent = new Intent(MyhomeActivity.this, TwitterSinglepage.class);
						intent.putExtra("postEntity", postEntity);
						startActivity(intent);
					}
				}
			}
		});
		//为listView添加上下文菜单
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				//得到被选中列表项对应的信息
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				int viewPosition = info.position;
				// The first and last list positions do not map to listData rows, so no menu
				// appears for them. For any other row, the chosen post is kept in the postEntity
				// field for onContextItemSelected.
				if(viewPosition == 0 || viewPosition == listView.getCount()-1){
					return;
				}else{
					postEntity = (PostEntity) listData.get(viewPosition-1).get("post");
					menu.setHeaderTitle("操作菜单");
					menu.add(0, ITEM_COMMENT, 0, "　评论");
					menu.add(0, ITEM_TRANSMIT, 0, "　转发");
					// "Original repost" is offered only when the post is itself a repost.
					if(postEntity.getCopyPost() != null){
						menu.add(0, ITEM_ORIGINAL_TRANSMIT, 0, "　原文转发");
					}
					menu.add(0, ITEM_PERSONAL_DATA, 0, "　查看个人资料");
					menu.add(0, ITEM_SEND_LETTER, 0, "　私信");
				}
			}
		});
	}

	@Override
	public void initView() {
		// Adds this activity to DataCache.activitys.
		DataCache.getInstance().activitys.add(this);
		listView = (BaseListView) findViewById(R.id.myhome_lv_list);
		waiteLinearlayout = (LinearLayout) findViewById(R.id.myhome_layout_progressBar);
		bundle = this.getIntent().getExtras();
		if(bundle != null){
			// getInt returns 0 when the key is missing, and 0 matches no mode, so nothing is
			// fetched or registered for it.
			logoRadio = bundle.getInt("logoRadio");
			Log.d("DD", "获取数据标识logoRadio:" + logoRadio);
			switch(logoRadio){
				// Only the own-posts and topic modes show the title button that opens the
				// composer, and only they read userId or topicName.
				case MY_TWITTER:
					userId = bundle.getString("userId");
					titleText.setText(R.string.my_twitter);
					titleRightBtn.setVisibility(View.VISIBLE);
					titleRightBtn.setOnClickListener(send_blog_click);
					break;
				case MY_TOPICS:
					topicName = bundle.getString("topicName");
					titleText.setText(topicName);
					titleRightBtn.setVisibility(View.VISIBLE);
					titleRightBtn.setOnClickListener(send_blog_click);
					break;
			}
		}else{
			Log.d("DD", "数据标识获取为空");
		}
		
	}
	
	private View.OnClickListener send_blog_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent rta = new Intent(MyhomeActivity.this, ReleaseTwitterActivity.class);
			// A topic name is passed to the composer only in topic mode, the only mode that sets
			// it.
			if(StringUtils.isNotEmpty(topicName)){
				Bundle rtaBundle = new Bundle();  //创建捆绑窗体对象
				rtaBundle.putString("topicName", topicName);
				rta.putExtras(rtaBundle);
			}
			startActivity(rta);
		}
	};

	@Override
	public void onCreateBody() {
		// Unregisters any receiver left from an earlier call, so repeated calls keep a single
		// registration.
		if(ra != null){
			unregisterReceiver(ra);
		}
		ReceiverBroad();
		switch(logoRadio){
			case MY_HOME:
				//主页信息访问返回通道
				backExitFlag = true;
				//listView初始化展示
				setMyhomeListShow();
				break;
			// Search mode loads nothing here and waits for a search broadcast, which then calls
			// setMyhomeListShow.
			case SEARCH_WITTERA:
				//搜索内容访问返回通道
				backExitFlag = true;
				//等待进度条隐藏
				waiteLinearlayout.setVisibility(View.GONE);
				break;
			case MY_TWITTER:
				//listView初始化展示
				setMyhomeListShow();
				break;
			case AT_ME:
				//主页信息访问返回通道
				backExitFlag = true;
				//listView初始化展示
				setMyhomeListShow();
				break;
			case MY_TOPICS:
				//listView初始化展示
				setMyhomeListShow();
				break;
		}
	}

	//map渲染
	public void getInitView() {
		// Binds each key to the view id at the same index in the second array. Both arrays have
		// nine entries, so "face" fills myhome_item_img_face, and so on.
		String[] myhomeStr = {"face","name","attachments", "time", "context", "rdtcontext", "source", "redirect", "comment"};
		inEventAdapter = new InEventAdapter( MyhomeActivity.this,
				listData, 
				R.layout.myhome_item, 
				myhomeStr, 
				new int[] {R.id.myhome_item_img_face, R.id.myhome_item_txt_name,R.id.myhome_item_img_attachments,
				R.id.myhome_item_txt_time, R.id.myhome_item_txt_context,R.id.myhome_item_txt_rdtcontext,R.id.myhome_item_text_source, R.id.item_txt_redirect, R.id.item_txt_comment});
	}
	//自定义adapter   显示数据 	
	public void showView() {
		// Selecting position 1 brings the first data row to the top, past the non-data row at
		// position 0.
		listView.setAdapter(inEventAdapter);
		listView.setSelection(1);
	}
	//重写ViewBinder    实现图像
	public void setInitHeadImage() {
		inEventAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean set = false;
				// Returning true only for an ImageView given a Bitmap leaves every other column to
				// SimpleAdapter's default binding.
				if ((view instanceof ImageView) & (data instanceof Bitmap)) {
					ImageView iv =(ImageView)view;
					iv.setImageBitmap((Bitmap) data);
					set = true;
				}
				return set;
			}
		});
	}

	/**
	 * 描述：微博应答封装方法
	 * 
	 * @param forward
	 * @param startPostId
	 * @return
	 */
	public LinkedList<PostEntity> callRequest(String forward, String startPostId) {
		// 声明实体集合对象
		LinkedList<PostEntity> peList = new LinkedList<PostEntity>();
			// The home, own-posts and topic modes all call myHome and differ only in whether
			// userId or topicName was read in initView. In home mode both are null.
			switch(logoRadio){
				case MY_HOME:
					Log.d("PGK_V", "获取服务器数据：首页：");
					//用户微博包含
					peList = ProtocolCommon.getInstance().myHome(userId, 
							topicName, forward, startPostId);
					break;
				case SEARCH_WITTERA:
					// With no keyword yet, search returns an empty list and leaves pdData
					// unchanged.
					if(StringUtils.isNotEmpty(searchValue)){
						Log.d("PGK_V", "获取服务器数据：我的微博:" + searchValue);
						//搜索微博
						peList = ProtocolCommon.getInstance().searchBlog(searchValue, forward, startPostId);
						if(peList.size() == 0 ){
							pdData = false;
						}else{
							pdData = true;
						}
					}
					break;
				case MY_TWITTER:
					Log.d("PGK_V", "获取服务器数据：我的微博：");
					//用户微博包含
					peList = ProtocolCommon.getInstance().myHome(userId, 
							topicName, forward, startPostId);
					break;
				// Mentions ignore forward and startPostId and page by counter instead, adding one
				// to page per call. Refresh and the refresh broadcast set it back to 1.
				case AT_ME:
					Log.d("PGK_V", "获取服务器数据：提到我的：page:" + page);
					peList = ProtocolCommon.getInstance().mentionMy(page);
					page += 1;
					break;
				case MY_TOPICS:
					Log.d("PGK_V", "获取服务器数据：话题：");
					peList = ProtocolCommon.getInstance().myHome(userId, 
							topicName, forward, startPostId);
					break;
				default:
					Log.d("PGK_V", "没有相应的请求页面");
					break;
		}
		return peList;
	}

	/**
	 * 描述：数据整理
	 * 
	 * @param rpostList
	 *            数据
	 * @param updateFlag
	 *            数据动态添加位置(0 添加数据在listData头部 1 添加数据在listData尾部)
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> getData(List<PostEntity> rpostList,
			Integer updateFlag) {
		// Builds one row map per post and writes it straight into listData, then returns listData
		// itself.
		for (PostEntity post : rpostList) {
			Boolean isAtta = false;    //图片附件标识
			Boolean isRdtc = false;    //是否是转发微博
			Boolean isRedi = false;    //是否有转发
			Boolean isComm = false;    //是否有评论
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("id", post.getId());
			//头像显示
			map.put("face", Utils.returnLocalBitMap(MyhomeActivity.this, Utils.getUrl(post.getAvatar())));
			// 名字显示
			map.put("name", post.getNickname());
			// 图片附件显示
			map.put("attachments", R.drawable.myhome_attachments);
			// 时间显示
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			// 内容显示
			map.put("context", post.getMessage());
			// 原始转发内容显示
			PostEntity fatherPost = post.getCopyPost(); //转发实体
			// For a repost, the row shows an @-link to the original author plus the original text.
			// The attachment icon then follows the original post, not the repost.
			if(fatherPost != null){
				isRdtc = true;
				String aStr = "<a href=\"//" + fatherPost.getUserId() +"\">@" +fatherPost.getNickname() +"</a>";
				map.put("rdtcontext", (aStr + ":" + fatherPost.getMessage()));
				if(fatherPost.isAttachments()){
					isAtta = true;
				}
			}else{
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");
			}
			// 来源显示
			map.put("source", "来自："+  Html.fromHtml(post.getSource()));
			// 转发显示
			map.put("redirect", post.getCopyNums());
			if(post.getCopyNums() != 0){
				isRedi = true;
			}
			// 评论显示
			map.put("comment",post.getReviewNums());
			if(post.getReviewNums() != 0){
				isComm = true;
			}
			//标识显示
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			
			//实体对象传递
			map.put("post", post);
			// UPDATE_REFRESH calls addFirst for each post, which reverses the batch: posts a, b, c
			// end up as c, b, a ahead of the existing rows. The other flags append in order.
			switch (updateFlag) {
				case UPDATE_REFRESH:
					listData.addFirst(map);
					break;
				case UPDATE_MORE:
					listData.addLast(map);
					break;
				default:
					listData.add(map);
					break;
			}
		}
		// Empties the caller's list, so callers record its size beforehand.
		if (rpostList != null)
			rpostList.clear();
		return listData;
	}
	
	//设置选择第一行 
	public void setSelect() {
		listView.setSelection(1);
	}
	
	// 更新时间
	public void UpdateListTime() {
		HashMap<String, Object> tmap;
		int i = 0;
		// Walks listData and the adapter items by the same index, so it needs the adapter to be
		// built over listData. The time maps are then updated in place.
		for (HashMap<String, Object> map : listData) {
			PostEntity pe = (PostEntity) map.get("post");
			tmap = (HashMap<String, Object>) inEventAdapter.getItem(i);
			tmap.put("time", DateUtil.showFriendTime(Integer.valueOf(pe.getDate())));
			i++;
		}
		inEventAdapter.notifyDataSetChanged();
	}
	
	//	定义一个下拉刷新接口的实现类
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// When a fetch is already running, a toast is shown and the refresh header closes. In
			// search mode this happens only once a keyword has arrived.
			if (!refreshAndMore) {
				if(logoRadio == SEARCH_WITTERA){
					//搜索信息过程中点击刷新时提示
					if(searchValue != null){
						showToast(R.string.data_obtained_please_later);
						listView.endRefresh();
					}
				}else{
					showToast(R.string.data_obtained_please_later);
					listView.endRefresh();
				}
			} else {
				// Claims the busy flag before starting the thread, so a second pull cannot start
				// another refresh.
				refreshAndMore = false;
				if(logoRadio == AT_ME){
					page = 1;
				}
				// 调用线程刷新数据
				new refReshThread().start();
			}
		}
	}
	
	/**
	 * 描述:获取更多数据
	 */
	public void getMore() {
		// Loading more is allowed when idle and the last batch was empty or full-sized. If the
		// limit is 20, a batch of 20 allows another load, while a batch of 7 shows "no more data".
		if (refreshAndMore && (postListSize <=0 || postListSize >= Constant.MORE_LOAD_NUMBER)) {
			refreshAndMore = false;
			result = false;
			listView.moreDataLoadStart();
			// 调用线程加载数据
			new moreThread().start();
		} else {
			if (!refreshAndMore) {
				showToast(R.string.data_obtained_please_later);
			} else if (postListSize > 0 && postListSize < Constant.MORE_LOAD_NUMBER) {
				showToast(R.string.no_more_data);
			}
		}
	}
	// listView加载更多的单击监听器的实现
	class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			getMore();
		}
	}
	//上下文子菜单事件监听 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch(itemId){
			case ITEM_COMMENT:
				// Comments target the post itself with no parent.
				b.putString("postId", postEntity.getId().toString());
				b.putString("parentId", null);
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), ReplyTwitterActivity.class);
				startActivity(intent);
				break;
			case ITEM_TRANSMIT:
				curId = postEntity.getId().toString();
				// Reposting a repost forwards the original as parent, this post as current, and a
				// "//@nick:message" chain. Reposting an original makes it the parent, with current
				// "0" and no chain.
				if(postEntity.getCopyPost() != null){ //判断是转发还是原创
					parentId = postEntity.getCopyPost().getId().toString();
					postformMsg = "//<a href='/n/" + postEntity.getNickname() + "'>@"
						+ postEntity.getNickname() + "</a>:" + postEntity.getMessage();
				}else{
					parentId = curId;
					curId = "0";
					postformMsg = null;
				}
				b.putString("parentId", parentId);
				b.putString("curId", curId);
				b.putString("postformMsg", postformMsg);
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
				startActivity(intent);
				break;
			case ITEM_ORIGINAL_TRANSMIT:
				// Reposts the original post directly, the same way as reposting an original.
				curId = postEntity.getCopyPost().getId().toString();
				parentId = curId;
				curId = "0";
				b.putString("parentId", parentId);
				b.putString("curId", curId);
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
				startActivity(intent);
				break;
			case ITEM_PERSONAL_DATA:
				Intent intent1 = new Intent(getApplicationContext(), PersonalDataActivity.class);
				b.putInt("userId", postEntity.getUserId());
				b.putString("nickname",postEntity.getNickname());
				intent1.putExtras(b);
				startActivity( intent1);
				break;
			case ITEM_SEND_LETTER:
				Intent intent2 = new Intent(getApplicationContext(), LetterSendActivity.class);
				b.putString("nickName", postEntity.getNickname());
				intent2.putExtras(b);
				startActivity( intent2);
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// When backExitFlag is set, Back opens ProChooseActivity and is consumed. Otherwise the
		// default handling runs, but false is returned anyway.
		if(backExitFlag && keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(MyhomeActivity.this,
					ProChooseActivity.class);
			startActivity(intent);
			result=true;
		}else{
			super.onKeyDown(keyCode, event);
			result=false;
		}
		return result;
	}
	
	class refReshThread extends Thread {
		@Override
		public void run() {
			try {
				List<HashMap<String, Object>> rows = null;
				// Asks for posts newer than headId using forward "0". Both the home and mentions
				// unread flags are cleared whether or not anything new arrived.
				postList = callRequest("0", headId);
				if(logoRadio == MY_HOME){
					DataCache.getInstance().userMsgs[MsgService.MSG_HOME] = false;
					sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
				}else if(logoRadio == AT_ME){
					DataCache.getInstance().userMsgs[MsgService.MSG_ATME] = false;
					sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
				}
				// headId moves to the id of the last post in the batch, and the batch size becomes
				// the count shown by endRefresh.
				if (postList != null && postList.size() > 0) {
					headId = postList.get(postList.size() - 1).getId()
							.toString();
					refreshNumber = postList.size();
				}else{
					refreshNumber = 0; //没有刷新出数据
				}
				// For mentions, counts fetched posts until the one matching the current top row.
				// Fetched ids 9, 8, 7 with 7 on top give 2 new. The posts stay in postList for the
				// handler to rebuild.
				if (logoRadio == AT_ME) { //表示标记@我的
					refreshNumber = 0;
					if(postList != null && postList.size() > 0 && listData != null && listData.size()>0){
						for (PostEntity pe : postList) {
							Log.d("PGK_LOG", "pe.getId():" + pe.getId() + "\t\tDFSF:" + listData.get(0).get("id"));
							if(!String.valueOf(pe.getId()).equals(String.valueOf(listData.get(0).get("id")))){
								refreshNumber ++;
							}else{
								break;
							}
						};
					}
				}else{
					// Other modes build the new rows into a separate list, reversed by
					// UPDATE_REFRESH, and the handler inserts them at the top.
					rows = getData(postList, UPDATE_REFRESH, new LinkedList<HashMap<String, Object>>());
				}
				myhomeHandler.obtainMessage(HANDLER_REFRESH, rows).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when the fetch throws, so a failed refresh does not leave refresh and
			// "more" locked.
			refreshAndMore = true;
		}
	}

	class moreThread extends Thread {
		@Override
		public void run() {
			// Asks for posts older than tailId. The size is recorded before getData clears
			// postList, and the new tailId lets the next "more" continue from there.
			postList = callRequest("1", tailId);
			postListSize = postList.size();
			if (postList != null && postList.size() > 0) {
				tailId = postList.get(postList.size() - 1).getId().toString();
			}
			// Rows are built off the UI thread into a fresh list, and the handler appends them to
			// listData.
			myhomeHandler.obtainMessage(HANDLER_MORE, getData(postList, UPDATE_MORE, new LinkedList<HashMap<String, Object>>())).sendToTarget();

			refreshAndMore = true;
		}
	}
	
	//广播接收器
	class ReceiverActivity extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle receiveBundle = intent.getExtras(); //获取接收数据
			String actionStr = intent.getAction();
			// A refresh broadcast starts a refresh thread whatever the busy flag says.
			if(myHomeRefresh.equals(actionStr)){
				if(logoRadio == AT_ME){
					page = 1;
				}
				//调用线程刷新数据
				new refReshThread().start();
			}else if(searchTwitter.equals(actionStr)){
				// A search starts only when none is pending, and marks the list busy until
				// setMyhomeListShow's thread finishes.
				if(searchPd){
					refreshAndMore = false;
					searchValue = receiveBundle.getString("keyword");
					result = receiveBundle.getBoolean("result");
					// A toast appears when earlier search rows are shown and no search result has
					// been displayed yet. Otherwise the progress bar covers the list.
					if(listData != null && listData.size()>0 && initialize)
						showToast(R.string.load_information);
					else
						waiteLinearlayout.setVisibility(View.VISIBLE);
					searchPd = false;
					setMyhomeListShow();
				}
			}
		}
	}
	
	public void ReceiverBroad(){
		ra = new ReceiverActivity();
		IntentFilter inf = new IntentFilter();
		// Each mode listens for one action: refresh for the list modes, keyword search for search
		// mode. Senders must hold Constant.BROADCAST_PERMISSION.
		switch(logoRadio){
			case MY_HOME:
			case MY_TWITTER:
			case AT_ME:
			case MY_TOPICS:
				//注册广播
				Log.d("PGK_V", "注册广播：myHomeRefresh");
				inf.addAction(myHomeRefresh);
				break;
			case SEARCH_WITTERA:
				//注册广播
				Log.d("PGK_V", "注册广播：searchTwitter");
				inf.addAction(searchTwitter);
				break;
		}
		
		registerReceiver(ra,inf,Constant.BROADCAST_PERMISSION,null);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that ReceiverBroad registered.
		if(ra != null){
			unregisterReceiver(ra);
		}
		super.onDestroy();
	}
	
	//Adpter特殊数据添加 
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> getData(List<PostEntity> rpostList,
			Integer updateFlag, LinkedList<HashMap<String, Object>> tempList) {
		// Same row building as the two-argument version, but it fills the caller's tempList so
		// listData is left untouched until the handler merges it. The source text is used as-is
		// here, without Html.fromHtml.
		for (PostEntity post : rpostList) {
			Boolean isAtta = false;    //图片附件标识
			Boolean isRdtc = false;    //是否是转发微博
			Boolean isRedi = false;    //是否有转发
			Boolean isComm = false;    //是否有评论
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("id", post.getId());
			//头像显示
			map.put("face", Utils.returnLocalBitMap(MyhomeActivity.this, Utils.getUrl(post.getAvatar())));
			// 名字显示
			map.put("name", post.getNickname());
			// 图片附件显示
			map.put("attachments", R.drawable.myhome_attachments);
			// 时间显示
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			// 内容显示
			map.put("context", post.getMessage());
			// 原始转发内容显示
			PostEntity fatherPost = post.getCopyPost(); //转发实体
			if(fatherPost != null){
				isRdtc = true;
				String aStr = "<a href=\"//" + fatherPost.getUserId() +"\">@" +fatherPost.getNickname() +"</a>";
				map.put("rdtcontext", (aStr + ":" + fatherPost.getMessage()));
				if(fatherPost.isAttachments()){
					isAtta = true;
				}
			}else{
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");
			}
			// 来源显示
			map.put("source", "来自：" + post.getSource());
			// 转发显示
			map.put("redirect", post.getCopyNums());
			if(post.getCopyNums() != 0){
				isRedi = true;
			}
			// 评论显示
			map.put("comment",post.getReviewNums());
			if(post.getReviewNums() != 0){
				isComm = true;
			}
			//标识显示
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			
			//实体对象传递
			map.put("post", post);
			switch (updateFlag) {
				case UPDATE_REFRESH:
					tempList.addFirst(map);
					break;
				case UPDATE_MORE:
					tempList.addLast(map);
					break;
				default:
					tempList.add(map);
					break;
			}
		}
		if (rpostList != null)
			rpostList.clear();
		return tempList;
	}

}
