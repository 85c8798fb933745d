/*
 * A browse screen that searches posts through ProtocolCommon using the typed search text and shows
 * them in a list that can be pulled to refresh and has a "more" footer. Requests run on background
 * threads (setMyhomeListShow, refReshThread, moreThread); their results reach myhomeHandler, which
 * changes listData and the adapter. headId and tailId mark the newest and oldest loaded post: a
 * refresh asks from headId with forward "0", and a "more" load asks from tailId with forward "1".
 * refreshAndMore acts as a busy flag, cleared when a load starts and set again when the handler
 * finishes it. Long-pressing a row opens a menu whose ids onContextItemSelected turns into reply,
 * forward, profile or message screens.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RandomSeeActivity extends BaseActivity {
	private BaseListView listView;
	private LinearLayout progressBar;
	private EditText searchEdit ;

	/**
	 * Message codes that myhomeHandler switches on.
	 */
	private static final int HANDLER_INIT_DATA=1;
	private static final int HANDLER_HEADER=2;
	private static final int HANDLER_REFRESH=3;
	private static final int HANDLER_MORE=4;

	final int LIST_REDITECT = 0;
	/**
	 * Placement flags for getData: a refresh puts each row at the front, a "more" load at the
	 * back, and the default appends.
	 */
	final int UPDATE_REFRESH = 0;
	final int UPDATE_MORE = 1;
	final int UPDATE_DEFAULT = 2;
	/**
	 * Replaced by every loader thread and emptied by getData once its rows are built.
	 */
	private LinkedList<PostEntity> postList = new LinkedList<PostEntity>();
	/**
	 * Rows shown by inEventAdapter; replaced as a whole on HANDLER_INIT_DATA and changed in place
	 * afterwards.
	 */
	public LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	private InEventAdapter inEventAdapter;

	/**
	 * Ids of the top and bottom loaded posts; "0" when the first load returned nothing, null
	 * before it.
	 */
	private String headId = null; 
	private String tailId = null;
	private String parentId = "1243233"; 
	private String curId = "1243233";
	/**
	 * The post whose row opened the context menu; onContextItemSelected reads it.
	 */
	private PostEntity postEntity; 
	private String postformMsg = "";
	private final String myHomeRefresh = "REFRESH";
	/**
	 * True when a new Enter-key search may start; reset after every handler message.
	 */
	private boolean searchLogo = true;
	/**
	 * Starts false, so search, refresh and "more" are all refused until the first
	 * HANDLER_INIT_DATA finishes.
	 */
	private boolean refreshAndMore = false;
	/**
	 * Null until a search is entered, so the first load in onCreateBody queries with a null value.
	 */
	private String searchValue ;

	public RandomSeeActivity() {
		super();
		this.setLayoutResID(R.layout.browsing);
	}
	/**
	 * Kept so that onDestroy can unregister the same receiver.
	 */
	private ReceiverActivity ra;

	public void initListener(){
		searchEdit.setOnKeyListener(onKey);
		listView.setOnRefreshListener(new DropDownRefreshListener());
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());
		titleLeftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
			}
		});

		titleRightBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RandomSeeActivity.this, ReleaseTwitterActivity.class));
			}	
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the list header, so the row index is one less: tapping position 3
				// opens listData[2].
				PostEntity postEntity=(PostEntity) listData.get(arg2-1).get("post");
				Intent intent=new Intent();
				intent.putExtra("postEntity", postEntity); 
				intent.setClass(RandomSeeActivity.this, TwitterSinglepage.class);
				startActivity(intent);
				
			}
			
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(android.view.ContextMenu menu,
					View v, ContextMenu.ContextMenuInfo menuInfo) {
				 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			        int viewPosition = info.position;
				// 头部和底部的"更多"项没有对应的微博
				if(viewPosition==0 || viewPosition == listView.getCount()-1){
					return;
				}
			        postEntity = (PostEntity) listData.get(viewPosition-1).get("post");
				// Only reposts get item 2 ("original forward"), so case 2 in onContextItemSelected
				// can rely on getCopyPost().
				if(postEntity.getCopyPost()!=null){
					menu.setHeaderTitle("操作菜单");
					menu.add(0,0,0,"　评论");
					menu.add(0,1,0,"　转发");
					menu.add(0,2,0,"　原文转发");
					menu.add(0,3,0,"　查看个人资料");
					menu.add(0,4,0,"　私信");
				}else{
					menu.setHeaderTitle("操作菜单");
					menu.add(0,0,0,"　评论");
					menu.add(0,1,0,"　转发");
					menu.add(0,3,0,"　查看个人资料");
					menu.add(0,4,0,"　私信");
				}
			}
		});
	}

	@Override
	public void initView() {
		listView = (BaseListView) findViewById(R.id.browsing_list_list);
		progressBar = (LinearLayout) findViewById(R.id.browsing_layout_progressBar);
		searchEdit = (EditText) findViewById(R.id.browsing_edit_search);
		
	}

	@Override
	public void onCreateBody() {
		this.titleText.setText(R.string.browsing);
		this.titleRightBtn.setVisibility(View.VISIBLE);// 显示右按钮
		// The receiver is registered before the first load starts.
		ReceiverBroad();
		this.setMyhomeListShow();
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// When idle, every Enter key is consumed, even with empty text; a search starts only
			// if the text is non-empty and searchLogo allows it.
			boolean keyBool = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER && refreshAndMore) {
				String value = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(value) && searchLogo) {
					refreshAndMore = false;
					 searchValue = value;
					searchLogo = false;
					showToast(R.string.load_information);
					setMyhomeListShow();
				}
				keyBool = true;

			}
			return keyBool;
		}

	};

	public void setMyhomeListShow() {
		// Runs only for a cached user with a non-zero id; otherwise no message is posted and the
		// list is never filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserEntity u=DataCache.getInstance().user;
				if(u!=null && u.getId()!=0){
					// Forward "1" from start id "0"; the first and last returned posts become
					// headId and tailId.
					postList = callRequest("1", "0");
					if (postList != null && postList.size() > 0) {
						headId = postList.get(0).getId().toString();
						tailId = postList.get(postList.size() - 1).getId()
								.toString();
					} else {
						headId = "0";
						tailId = "0";
					}
					myhomeHandler.sendEmptyMessage(HANDLER_INIT_DATA);	
				}	
			}
		}).start();
	}
	
	public void setMyhomeListHeadShow() {
		// The thread only posts HANDLER_HEADER (which installs the image binder) when a user is
		// cached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserEntity u=DataCache.getInstance().user;
				if(u!=null){
					myhomeHandler.sendEmptyMessage(HANDLER_HEADER);	
				}	
				
			}
		}).start();
	}
	
    public void getInitView() {
        // Keys pair by position with the view ids below, e.g. "face" to the face image; they must
        // match the keys getData writes.
        String[] myhomeStr = new String[] { "face", "name","attachments",  
                "time", "context","rdtcontext","source","redirect", "comment"  };  
        int[] myhomeId = new int[] { R.id.myhome_item_img_face,  
                R.id.myhome_item_txt_name, R.id.myhome_item_img_attachments,  
                R.id.myhome_item_txt_time, R.id.myhome_item_txt_context,  
                R.id.myhome_item_txt_rdtcontext, R.id.myhome_item_text_source, R.id.item_txt_redirect,R.id.item_txt_comment };
        inEventAdapter = new InEventAdapter(this,listData, R.layout.myhome_item, 
				myhomeStr, myhomeId);
        
       
    }

	public void showView() {
		listView.setAdapter(inEventAdapter);
		// Selection 1 skips the header row.
		listView.setSelection(1);
	}

	/**
	 * Size of the last "more" batch; 0 before any, which lets the first "more" click start a load.
	 */
	int postListSize = 0;

	/**
	 * Handler() binds to the looper of the thread that constructs the activity, so listData and
	 * the adapter are changed only on that thread.
	 */
	Handler myhomeHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MORE:	
				listData.addAll((List<HashMap<String, Object>>) msg.obj);
				inEventAdapter.notifyDataSetChanged();				
				listView.moreDataloadComplete(); 
				refreshAndMore = true;
				break;
			case HANDLER_REFRESH:
				// endRefresh reports refreshNumber, the count set by refReshThread, and the count
				// is then cleared.
				listView.endRefresh(getApplicationContext(),refreshNumber,Constant.TOAST_TOP_HEIGHT_HUNDRED);
				refreshNumber=0;
				// Index 0 puts the refreshed rows above the rows already shown.
				listData.addAll(0, (List<HashMap<String, Object>>) msg.obj);
				inEventAdapter.notifyDataSetChanged();				
				setSelect();
				refreshAndMore = true;
				break;
			case HANDLER_HEADER:
				setInitHeadImage();
				inEventAdapter.notifyDataSetChanged();				
				setSelect();
				break;
			case HANDLER_INIT_DATA:				
				LinkedList<HashMap<String, Object>> tempList = new LinkedList<HashMap<String, Object>>();
				// Old rows are cleared and the old adapter is notified before listData is
				// replaced.
				if(listData!=null && listData.size()>0){
					listData.clear();
					inEventAdapter.notifyDataSetChanged();	
				}
				// listData now points at a new list, so getInitView must build a new adapter over
				// it.
				listData = (LinkedList<HashMap<String, Object>>) getData(postList, UPDATE_DEFAULT,tempList);
				getInitView();
				setMyhomeListHeadShow();
				progressBar.setVisibility(View.GONE);
				showView();
				setSelect();
				refreshAndMore = true;
				break;
			}
			searchLogo = true;
		
		}
	};

	
	public void setInitHeadImage(){
		inEventAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
            
            @Override  
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bool = false;
				// Returning false for other pairs leaves their binding to SimpleAdapter's default
				// handling.
				if ((view instanceof ImageView) & (data instanceof Bitmap)) {
					ImageView img = (ImageView) view;
					Bitmap bmp = (Bitmap) data;
					img.setImageBitmap(bmp);
					bool = true;
				}
				return bool;
			}
		});
	}
	
	public LinkedList<PostEntity> callRequest(String forward,String startPostId){
		// forward "1" reads older posts from startPostId and "0" reads newer ones, as the callers
		// use them; the query is searchValue.
		return ProtocolCommon.getInstance().searchBlog(searchValue, forward, startPostId);
	}
	
	  public JSONObject callPicURL(String id){ 
		  return ProtocolCommon.getInstance().getPicURL(id);
	  }

	// 加载数据，返回新的行
	private List<HashMap<String, Object>> getData(
			List<PostEntity> rpostList,Integer updateFlag) {
		// Builds the rows into a new list on the worker thread; myhomeHandler adds them to
		// listData, the list the current adapter shows. Used for refresh and more.
		LinkedList<HashMap<String, Object>> rows = new LinkedList<HashMap<String, Object>>();
		// The avatar is fetched through returnBitMap on this thread, using its cache when it can.
		for (PostEntity post : rpostList) {
			Bitmap face_bmp = null;
			Boolean isAtta = false, isRdtc = false, isRedi = false, isComm = false;
			HashMap<String, Object> map = new HashMap<String, Object>();
			face_bmp = (returnBitMap(Utils.getUrl(post.getAvatar())));
			map.put("face", face_bmp);
			map.put("name", post.getNickname());
			map.put("attachments", R.drawable.myhome_attachments);
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			map.put("context", post.getMessage());

			PostEntity postref = post.getCopyPost();
			if (postref != null) {
				isRdtc = true;
				// Concatenation turns each Spanned into plain text, giving "nickname:message" with
				// the HTML markup removed.
				map.put("rdtcontext", Html.fromHtml(postref.getNickname())
						+ ":"
						+ Html.fromHtml(postref.getMessage()));
				if (postref.isAttachments()) {
					isAtta = true;
				}
			} else {
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");
			}
			map.put("source", "来自：" + post.getSource());
			map.put("redirect", post.getCopyNums());
			if (post.getCopyNums() != 0)
				isRedi = true;
			map.put("comment", post.getReviewNums());
			if (post.getReviewNums() != 0)
				isComm = true;
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			map.put("post", post);
			// Refresh uses addFirst, which reverses the batch: posts [a,b,c] become rows [c,b,a].
			switch (updateFlag) {
			case UPDATE_REFRESH:
				rows.addFirst(map);
				break;
			case UPDATE_MORE:
				rows.addLast(map);
				break;
			default:
				rows.add(map);
				break;
			}
		}
		// Empties the caller's list, so postList is empty once its rows exist.
		if (rpostList != null)
			rpostList.clear();
		return rows;
	}

	// 设置listView第一项显示
	public void setSelect() {
		listView.setSelection(1);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId=item.getItemId();
		Intent intent=new Intent();
		Bundle b=new Bundle();
		switch(itemId){
		case 0:
			// A reply sends the post id and a null parentId.
			b.putString("postId", postEntity.getId().toString());// 微博ID
			b.putString("parentId", null); // 副微博ID
			intent.putExtras(b);
			intent.setClass(getApplicationContext(),ReplyTwitterActivity.class);
			startActivity(intent);
			break;
		case 1:
			curId = postEntity.getId().toString(); // 获取父微博的ID
			// For a repost, the root is the copied post, and the forwarded text gets a
			// "//@nickname:message" link prefix; otherwise the post is its own root and the prefix
			// is empty.
			if (postEntity.getCopyPost() != null) {
				parentId = postEntity.getCopyPost().getId().toString(); // 有副微博，副微博的id就是根微博的id
				postformMsg = "//<a href='/n/" + postEntity.getNickname()
						+ "'>@" + postEntity.getNickname() + "</a>:"
						+ postEntity.getMessage();
			} else {
				parentId = curId; // 没有副微博id，取父微博的id
				postformMsg = "";
			}
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			b.putString("postformMsg", postformMsg);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(),TranspondTwitterActivity.class);
			startActivity(intent);
			break;
		case 2:
			// Forwards the copied original: current and root ids are both the copied post's id.
			curId = postEntity.getCopyPost().getId().toString();
			parentId = curId;
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(),TranspondTwitterActivity.class);
			startActivity(intent);
			break;
		case 3:
			//查看个人资料
			Intent intent1 = new Intent(getApplicationContext(), PersonalDataActivity.class);
			b.putInt("userId", postEntity.getUserId());
			b.putString("nickname", postEntity.getNickname());
			intent1.putExtras(b);
			startActivity(intent1);
			break;
		case 4:
			//私信
			Intent intent2 = new Intent(getApplicationContext(), LetterSendActivity.class);
			b.putString("nickName", postEntity.getNickname());
			intent2.putExtras(b);
			startActivity(intent2);
			break;
	}
	// The selected screen is started first; the base class result is returned after it.
	return super.onContextItemSelected(item);
}
	/**
	 * Looks up the bitmap in DataCache.imgMap by url and downloads and decodes it only on a miss.
	 * If an exception is thrown, nothing is stored and null is returned. A null url also returns
	 * null.
	 */
	public Bitmap returnBitMap(String url) {  
		    Bitmap bitmap=null;
		    if(url!=null){
		    	bitmap = DataCache.getInstance().imgMap.get(url);
		        if(bitmap==null){
				try {  
			        URL myFileUrl = new URL(url);  
			        HttpURLConnection conn = (HttpURLConnection) myFileUrl  .openConnection();
			        conn.setDoInput(true);  
			        conn.connect();  
			        InputStream is = conn.getInputStream();  
			        bitmap = BitmapFactory.decodeStream(is);  
			        is.close();
			        DataCache.getInstance().imgMap.put(url, bitmap);
			    } catch (Exception e) {  
			        e.printStackTrace();  
			    }  
		    } 
	 } 
	    return bitmap;  
	}  	
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		
		@Override
			public void onRefresh() {	
				// If a load is already running, the refresh view is closed at once and a "please
				// wait" message is shown.
				if (refreshAndMore) {
					refreshAndMore = false;
					new refReshThread().start();
				}else{
					showToast(R.string.data_obtained_please_later);
					listView.endRefresh();
				}
		}

	
	}
	
	 /**
	  * Number of posts in the last refresh, shown once by the handler and then reset.
	  */
	 private int refreshNumber=0;
		
		class refReshThread extends Thread{
			@Override
			public void run() {
				try {
					// The batch's last post becomes headId; after getData reverses the batch it is
					// also the top row. Example: a response of [p7,p8,p9] gives rows [p9,p8,p7]
					// and headId p9.
					postList = callRequest("0", headId);
					if (postList != null && postList.size() > 0) {
						headId = postList.get(postList.size() - 1).getId()
								.toString();
						refreshNumber = postList.size();
					}else{
						refreshNumber=0;
					}
					// If an exception is thrown, no message is posted, so the handler does not run
					// for this refresh.
					myhomeHandler.obtainMessage(HANDLER_REFRESH, getData(postList, UPDATE_REFRESH)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
		}
	
		class moreThread extends Thread{
			@Override
			public void run() {
				postList = callRequest("1",
						tailId);
				// postListSize is recorded before the size check, so an empty batch stores 0.
				postListSize = postList.size();
				if (postList != null && postList.size() > 0) {
					tailId = postList
							.get(postList.size() - 1).getId().toString();
				}
				myhomeHandler.obtainMessage(HANDLER_MORE, getData(postList, UPDATE_MORE)).sendToTarget();
			}
			
		}
		class MoreOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View arg0) {
				// A load starts when idle and the last batch was empty or full (at least
				// MORE_LOAD_NUMBER posts). A partial batch means the end: with a limit of 20, a
				// batch of 12 shows "no more data".
				if ((postListSize <= 0 || postListSize >= Constant.MORE_LOAD_NUMBER) && refreshAndMore) {
					refreshAndMore = false;
					listView.moreDataLoadStart();
					new moreThread().start();
				} else if (!refreshAndMore) {
					showToast(R.string.data_obtained_please_later);
				} else if (postListSize > 0 && postListSize < Constant.MORE_LOAD_NUMBER) {
					showToast(R.string.no_more_data);
				}
			}
		}

		public void ReceiverBroad() {
			ra = new ReceiverActivity();
			IntentFilter inf = new IntentFilter();
			inf.addAction(myHomeRefresh);
			// Only broadcasts from senders holding Constant.BROADCAST_PERMISSION are delivered;
			// the null scheduler means onReceive runs on the main thread.
			registerReceiver(ra, inf, Constant.BROADCAST_PERMISSION, null);
		}

		class ReceiverActivity extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast starts a refresh without checking or clearing refreshAndMore.
				new refReshThread().start();			
			}
			
		}
		
		@Override   
		protected void onDestroy() {
			super.onDestroy();
			// Matches the registration made in onCreateBody through ReceiverBroad.
			unregisterReceiver(ra);
		}

		// 加载数据，实现有序的加载
		private List<HashMap<String, Object>> getData(
				List<PostEntity> rpostList, Integer updateFlag,
				LinkedList<HashMap<String, Object>> tempList) {
			for (PostEntity post : rpostList) {
				Bitmap face_bmp = null;
				Boolean isAtta = false, isRdtc = false, isRedi = false, isComm = false;
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Unlike the two-argument version, the avatar comes from Utils.returnLocalBitMap,
				// and rows go into the caller's tempList.
				face_bmp = (Utils.returnLocalBitMap(this,Utils.getUrl(post.getAvatar())));
				map.put("face", face_bmp);
				map.put("name", post.getNickname());
				map.put("attachments", R.drawable.myhome_attachments);
				map.put("time", DateUtil.showFriendTime(post.getDate()));
				map.put("context", post.getMessage());

				PostEntity postref = post.getCopyPost();
				if (postref != null) {
					isRdtc = true;
					// Builds the repost prefix as a link, e.g. user id 42 with nickname nick gives
					// <a href="//42">@nick</a> followed by ":" and the message.
					String aStr = "<a href=\"//" + postref.getUserId()
							+ "\">@" + postref.getNickname() + "</a>";
					map.put("rdtcontext", aStr + ":"+ postref.getMessage());
					if (postref.isAttachments()) {
						isAtta = true;
					}
				} else {
					isAtta = post.isAttachments();
					map.put("rdtcontext", "");
				}
				map.put("source", "来自：" + post.getSource());
				map.put("redirect", post.getCopyNums());
				if (post.getCopyNums() != 0)
					isRedi = true;
				map.put("comment", post.getReviewNums());
				if (post.getReviewNums() != 0)
					isComm = true;
				map.put("isAtta", isAtta);
				map.put("isRdtc", isRdtc);
				map.put("isRedi", isRedi);
				map.put("isComm", isComm);
				map.put("post", post);
				// The initial load passes UPDATE_DEFAULT, which keeps the response order.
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
			// Empties the caller's list, as the two-argument version does.
			if (rpostList != null)
				rpostList.clear();
			return tempList;
		}

}
