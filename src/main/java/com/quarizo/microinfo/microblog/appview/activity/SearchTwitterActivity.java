/*
 * Shows the blog posts found for a search keyword in a ListView with a pull-to-refresh header and
 * a "more" footer. A broadcast carrying the keyword clears the rows, shows the progress layout and
 * fetches the first page on a worker thread. MyhomeListHandler takes that page as postList,
 * getData turns each post into a row map in searchTwitterList, and MyhomeListHeadHandler attaches
 * the header, footer and adapter on its first message. Pulling down prepends posts fetched from
 * headId, and the footer appends a page fetched from tailId through myhomeHandler. Rows sit one
 * position below their post because of the header, and the post picked in the context menu is kept
 * in a field for onContextItemSelected.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.IBaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索 微博的显示
 */
public class SearchTwitterActivity extends Activity implements IBaseActivity{
	public ListView listView;
	/**
	 * Posts in display order. After each rebuild, row i of searchTwitterList is built from element
	 * i here, and list position i+1 shows it.
	 */
	LinkedList<PostEntity> postList = new LinkedList<PostEntity>(); 
	public List<HashMap<String, Object>> searchTwitterList = new ArrayList<HashMap<String, Object>>();
	/**
	 * View ids filled for each row, paired by index with the keys in searchTwitterStr, so both
	 * arrays must keep the same length and order.
	 */
	private int [] searchTwitterInit = {
			R.id.myhome_item_img_face,
			R.id.myhome_item_txt_name,
			R.id.myhome_item_img_attachments,
			R.id.myhome_item_txt_time,
			R.id.myhome_item_txt_context,
			R.id.myhome_item_txt_rdtcontext,			
			R.id.myhome_item_text_source,
			R.id.item_txt_redirect,
			R.id.item_txt_comment			
	};
	private String [] searchTwitterStr = {
			"face",
			"name",
			"attachments",
			"time",
			"context",
			"rdtcontext",
			"source",
			"redirect",
			"comment"
	};
	/**
	 * Progress layout shown while a search runs and hidden once rows arrive.
	 */
	private LinearLayout linearLayout = null;	
	private InEventAdapter searchTwitterAdapter;
	private SearchTwitterActivityReceiver star = new SearchTwitterActivityReceiver();
	private String searchValue;
	/**
	 * Broadcast action that starts a new search; the keyword comes in the "keyword" extra.
	 */
	private final String dataRefresh = "SEARCHTWITTERACTIVITY.DATAREFRESH";
	/**
	 * True until the header, footer and adapter have been attached, which happens only once.
	 */
	private boolean firstData = true;
	/**
	 * Id of the first post shown and the starting point for pull-to-refresh; getData fills it only
	 * while it is null.
	 */
	private String headId = null;
	/**
	 * Id of the last post shown and the starting point for loading more.
	 */
	private String tailId = null;	
	
	/**
	 * Both handlers are created with the activity on the main thread, so their messages are
	 * handled there, where views may be changed.
	 */
	private MyhomeListHandler mhlhandler = new MyhomeListHandler();
	private MyhomeListHeadHandler mhlhhandler = new MyhomeListHeadHandler();
	/**
	 * Footer widgets, null until getFooterView runs; the receiver checks ll before using them.
	 */
	ProgressBar pd;
	TextView tv;
	LinearLayout ll;	
	
	/**
	 * Set while a finger is down, so onScroll does not snap the list past the header during a
	 * pull.
	 */
	private boolean isTouched = false;
	/**
	 * Last first-visible position; 0 means the header row is on screen.
	 */
	private int firstVisibleNum=-1;
	private ImageView iv = null;

	/**
	 * Post picked when the context menu was opened; onContextItemSelected reads it after the menu
	 * closes.
	 */
	private PostEntity postEntity;
	private String curId;
	private String parentId;
	private String postformMsg = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_twitter);
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(dataRefresh);
		// Only senders holding Constant.BROADCAST_PERMISSION reach the receiver. With no scheduler
		// given, onReceive runs on the main thread, so it cannot run before initView below has set
		// the views.
		this.registerReceiver(star, filter, Constant.BROADCAST_PERMISSION, null);
			initView();
			initListener();
			onCreateBody();		
	}

	@Override
	public void initListener() {
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {		
				// Whenever the list reaches the header with no finger down, it jumps to position
				// 1, so the header stays hidden until it is pulled.
				if(firstVisibleItem==0 && !isTouched){
					listView.setSelection(1);
				}
				firstVisibleNum = firstVisibleItem;
			}
		});			
	
	listView.setOnTouchListener(new OnTouchListener() {
		PullRefreshHandler hd = new PullRefreshHandler();
		public boolean onTouch(View v, MotionEvent event) {
			// iv is the header's arrow, made when the first results are shown.
			if (iv != null) {
				// Pressing turns the arrow down and marks the touch, so onScroll leaves the header
				// in view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation animDown = AnimationUtils.loadAnimation(
							SearchTwitterActivity.this, R.anim.anim_down_refresh);
					animDown.setFillAfter(true);
					iv.startAnimation(animDown);
					isTouched = true;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isTouched = false;
					// Releasing while the header row is the first visible item starts a refresh.
					// The worker asks 3000 ms later, and the handler runs on the thread that created it.
					if (firstVisibleNum == 0) {
						Animation animUp = AnimationUtils.loadAnimation(
								SearchTwitterActivity.this, R.anim.anim_down_refresh_fan);
						animUp.setFillAfter(true);
						iv.startAnimation(animUp);
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(3000);
									Message m = new Message();
									m.arg1 = 1;
									m.obj = callRequest("0", headId);
									hd.sendMessage(m);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						// Keeps the header showing while the refresh is pending.
						listView.setSelection(0);
					}
				}
			}
			// Returning false lets the ListView handle the touch and scroll as usual.
			return false;
		}		
		public void setSelect(){
			listView.setSelection(1);		
		}
			class PullRefreshHandler extends Handler {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d("D", "到这里了...");
				// Posts relative to the newest id shown. addFirst in iteration order puts
				// the last returned post at the very top, so the batch appears reversed.
				LinkedList<PostEntity> refreshHomeList = (LinkedList<PostEntity>) msg.obj;
				for (PostEntity p : refreshHomeList) {
					postList.addFirst(p);
				}
				// Rows are rebuilt from scratch, and clearing headId makes getData take the id of
				// the new first post.
				searchTwitterList.clear();
				headId = null;
				getData(postList);
				searchTwitterAdapter.notifyDataSetChanged();
				// Scrolls the header out of view again.
				setSelect();
			}
		}

	});	
	
	listView.setOnItemClickListener(new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 is the header; later positions map to postList index position-1.
			if (position == 0) {
				return;
			}
			PostEntity postEntity = postList.get(position-1);
			Intent intent = new Intent();
			intent.putExtra("postEntity", postEntity);
			intent.setClass(SearchTwitterActivity.this, TwitterSinglepage.class);
			startActivity(intent);
		}
	});
	listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {			
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			int viewPosition = info.position;
			// 头部和底部不是微博条目
			if(viewPosition != 0 && viewPosition != (listView.getCount()-1)){
				// The index shifts by one for the header. Forwarded posts get the extra item 2,
				// which forwards the original; the item ids 0 to 4 are what onContextItemSelected
				// switches on.
				postEntity = postList.get(viewPosition-1);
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
		}		
	});
}
	
	@Override
	public void initView() {
		listView = (ListView) this.findViewById(R.id.search_twitter_list_view);
		linearLayout = (LinearLayout) findViewById(R.id.search_twitter_progressBar);
	}

	@Override
	public void onCreateBody() {
		getInitView();
	}
	  
	public void getInitView(){
			// One adapter on searchTwitterList for every search, the one the list shows.
			if (searchTwitterAdapter == null) {
				searchTwitterAdapter = new InEventAdapter(this, searchTwitterList,R.layout.myhome_item,searchTwitterStr,searchTwitterInit);
			}
			// Hides the progress layout; calling this again after the adapter exists only does
			// this.
			linearLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the first result page off the main thread and hands it to mhlhandler. When DataCache
	 * holds no user, nothing is fetched and the progress layout stays up.
	 */
	public void setMyhomeListShow(){
			new Thread(new Runnable() {
				public void run() {
					UserEntity u = DataCache.getInstance().user;
					if (u != null) {
						Thread firstPage = new Thread(new Runnable() {
							public void run() {
								// Initial load, starting from id "0". The handler replaces postList with it.
								Message m = new Message();
								m.obj = callRequest("1", "0");
								mhlhandler.sendMessage(m);
							}
						});
						if (u.getId().toString() != null) {
							firstPage.start();
						}
					}
				}
			}).start();
		
	}
	
	public void setMyhomeListHeadShow(){
			new Thread(new Runnable() {				
				public void run() {
					UserEntity u = DataCache.getInstance().user;
					if (u != null) {
							// Sends ten empty messages. The first attaches the header, footer and
							// adapter; each later one only refreshes the list and scrolls to
							// position 1.
							for(int i=0;i<10;i++){
							Message m = new Message();
							mhlhhandler.sendMessage(m);
							}						
					}
				}
			}).start();
	}	

	class MyhomeListHandler extends Handler{
		public void handleMessage(Message msg){
			super.handleMessage(msg);	
			// The new page replaces postList outright, so posts of an earlier search are dropped
			// here; the receiver has already cleared the rows.
			postList = (LinkedList<PostEntity>) msg.obj;
			// 将List 中数据 装在 List<Map<String,Object>> 中
			getData(postList);
			searchTwitterAdapter.notifyDataSetChanged();
			linearLayout.setVisibility(View.GONE);	
			getInitView();
			setMyhomeListHeadShow();			
		}
	}
	class MyhomeListHeadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setInitHeadImage();
				if (firstData) {
					// Header and footer are added before setAdapter, which older platform versions
					// require for a ListView.
					listView.addHeaderView(getHeaderView());
					listView.addFooterView(getFooterView());
					listView.setAdapter(searchTwitterAdapter);
					firstData = false;			
				}
				else{		
					searchTwitterAdapter.notifyDataSetChanged();
				}
				linearLayout.setVisibility(View.GONE);
				listView.setSelection(1);
		}
	}

	public void setInitHeadImage(){
		// Bitmaps are set directly on ImageViews. Returning false for anything else leaves the
		// binding to the adapter's default handling, per the SimpleAdapter.ViewBinder contract.
		searchTwitterAdapter.setViewBinder(new ViewBinder() {
	        public boolean setViewValue(View view, Object data,
	                String textRepresentation) {
	            if( (view instanceof ImageView) & (data instanceof Bitmap) ) {
	                ImageView iv = (ImageView) view;
	                Bitmap bm = (Bitmap) data;
	                iv.setImageBitmap(bm);
	                return true;
	            }
	            return false;
	        }
		});	
	}
	
	/**
	 * Searches the current keyword starting from startPostId. The forward flag is "1" for the
	 * first page and for loading more, and "0" for pull-to-refresh.
	 */
	public LinkedList<PostEntity> callRequest(String forward, String startPostId) {
		return ProtocolCommon.getInstance().searchBlog(this.searchValue, forward, startPostId);
	}
	
	/**
	 * Returns the JSON that getPicURL gives for the id.
	 */
	public JSONObject callPicURL(String id){
		return ProtocolCommon.getInstance().getPicURL(id);
		
	}
	// 将List 中数据 装在 List<Map<String,Object>> 中
	private List<HashMap<String, Object>> getData(List<PostEntity> rpostList) {
		// Appends one row per post to searchTwitterList and returns that list, so callers clear it
		// first when rebuilding. On an empty list nothing is added, and headId and tailId keep
		// their values.
		Iterator<PostEntity> itrPostList = rpostList.iterator();
		while (itrPostList.hasNext()) {
			PostEntity post = itrPostList.next();
			if (headId == null) {
				// Only the first pass with headId null sets it, always to element 0.
				headId = rpostList.get(0).getId().toString();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// "face" and "contextimg" both hold the avatar bitmap, which the ViewBinder puts on
			// ImageViews.
			map.put("face", Utils.returnLocalBitMap(this, Utils.getUrl(post.getAvatar())));
			map.put("name", post.getNickname());// 昵称
			map.put("attachments", R.drawable.myhome_attachments);
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			map.put("context", post.getMessage());
			map.put("contextimg", Utils.returnLocalBitMap(this, Utils.getUrl(post.getAvatar())));

			PostEntity fatherPost = post.getCopyPost();// 被转发的原帖
			// 如果信息中包含图片
			Boolean isAtta = false;
			Boolean isRdtc = false;
			// For a forwarded post, rdtcontext shows the original's nickname and message, and the
			// attachment flag comes from the original. Otherwise the flag comes from the post
			// itself and rdtcontext is empty.
			if (fatherPost != null) {
				isRdtc = true;
				map.put("rdtcontext", Html.fromHtml(fatherPost.getNickname())// 父级昵称
						+ ":" + Html.fromHtml(fatherPost.getMessage()));
				if (fatherPost.isAttachments()) {
					isAtta = true;
				}

			} else {
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");
			}

			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("source", "来自：" + post.getSource());
			map.put("redirect", post.getCopyNums());// 转播数
			map.put("comment", post.getReviewNums());// 点评数
			searchTwitterList.add(map);
			// Overwritten on each pass, so it ends as the id of the last post.
			tailId = post.getId().toString();
		}
		return searchTwitterList;
	}
	
	private View getHeaderView(){
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// Kept in iv so the touch listener can animate it; until this runs, touches start no
		// refresh.
		iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.tab_icon_o_honme);
		ll.addView(iv);		
		TextView tv = new TextView(this);
		tv.setText("下拉可以刷新（松开即可刷新）loading……\n最近一次更新于 12/05/2011 12:30:00");
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		ll.addView(tv);
		return ll;
	}
	
	private View getFooterView(){
		 ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
		// Hidden until a load starts.
		pd = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		pd.setVisibility(View.INVISIBLE);
		pd.setBackgroundColor(Color.GRAY);
		ll.addView(pd);		
		tv = new TextView(this);
		tv.setText("更多");
		tv.setTextSize(20);
		tv.setHeight(50);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTag("noItem");	
		ll.addView(tv);
		ll.setGravity(Gravity.CENTER);
		
		// Each click shows the spinner and fetches the next page on moreThread; noMoreList
		// disables this layout when a short page comes back.
		ll.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				pd.setVisibility(View.VISIBLE);
				tv.setText("获取中...");
				new moreThread().start();
				
			}
		});
		return ll;
	}	
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		this.unregisterReceiver(star);
		super.onDestroy();
	}

	class SearchTwitterActivityReceiver extends BroadcastReceiver {
		public void onReceive(Context arg0, Intent arg1) {
			Bundle b = arg1.getExtras();
			String action = arg1.getAction();
			if (dataRefresh.equals(action)) {
				searchValue = b.getString("keyword");
				Log.d("PGK_I", "searchValue:"+searchValue);
				if (searchTwitterList != null) {
					searchTwitterList.clear();
					searchTwitterAdapter.notifyDataSetChanged();
				}
				// A new keyword may have more pages again, whatever the last one had.
				if (ll != null) {
					ll.setEnabled(true);
					tv.setText("更多");
				}
				// Shows the progress layout until the first page arrives.
				linearLayout.setVisibility(View.VISIBLE);	
				setMyhomeListShow();
			}
		}
	}	
	class moreThread extends Thread {
		public void run() {
				// Loads the page that follows the last post shown.
				LinkedList<PostEntity> moreHomeList = callRequest("1",tailId);
				// what=4 appends the page to postList and rebuilds every row from it on the thread
				// that created myhomeHandler. headId is not reset, so the head is kept.
				myhomeHandler.sendMessage(myhomeHandler.obtainMessage(4, moreHomeList));
			}
		}
	
	/**
	 * Ends paging for this keyword: hides the spinner, changes the text and disables the footer
	 * until the receiver re-enables it.
	 */
	public void noMoreList() {
		pd.setVisibility(View.GONE);
		tv.setText("木有了");
		ll.setEnabled(false);
	}
	public void setSelect(){
		listView.setSelection(1);		
	}	
    /**
     * Created as a field, so it is bound to the main thread's looper and its cases run there.
     */
    Handler myhomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the progress layout and starts attaching or refreshing the list, the same as
			// the end of MyhomeListHandler.
			case 1:
					linearLayout.setVisibility(View.GONE);			
					getInitView();
					setMyhomeListHeadShow();									
				break;
			case 2:
					// Reinstalls the bitmap binder and redraws the rows without rebuilding them.
					setInitHeadImage();
					searchTwitterAdapter.notifyDataSetChanged();
				break;
            case 3:
            		// Rebuilds every row from postList and, like pull-to-refresh, lets getData
            		// reset headId to the first post.
            		searchTwitterList.clear();
                    headId=null;
        			getData(postList);
        			searchTwitterAdapter.notifyDataSetChanged();
        			setSelect();
				break;
            case 4:
				    	LinkedList<PostEntity> moreHomeList = (LinkedList<PostEntity>) msg.obj;
				    	Iterator<PostEntity> itrMoreHomeList = moreHomeList.iterator();
				    	while (itrMoreHomeList.hasNext()) {
				    		PostEntity t = itrMoreHomeList.next();
				    		postList.addLast(t);
				    	}
				    	// Every row is rebuilt from the grown postList rather than only the new
				    	// ones being appended.
				    	searchTwitterList.clear();
				    	getData(postList);
				    	searchTwitterAdapter.notifyDataSetChanged();
				        pd.setVisibility(View.GONE);
				        tv.setText("更多");    			
				        // A page shorter than Constant.MORE_LOAD_NUMBER means the results are used
				        // up.
				        if (moreHomeList.size() < Constant.MORE_LOAD_NUMBER) {
				        	noMoreList();
				        }
				break;	
			default:
			}
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids match those added in the context menu listener, and every case acts on the
		// postEntity saved there.
		int itemId = item.getItemId();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (itemId) {
		case 0:
			b.putString("postId", postEntity.getId().toString());
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), ReplyTwitterActivity.class);
			startActivity(intent);
			break;
		case 1:
			curId = postEntity.getId().toString();
			// Forwarding a forwarded post keeps the original as parentId and carries this post's
			// nickname link and message as postformMsg. For a plain post, the post is its own
			// parent and postformMsg is empty.
			if(postEntity.getCopyPost()!=null){
				parentId = postEntity.getCopyPost().getId().toString();
				postformMsg = "//<a href='/n/"+postEntity.getNickname()+"'>@"+postEntity.getNickname()+"</a>:"+postEntity.getMessage();
			}else{
				parentId = curId;
				postformMsg = "";
			}	
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			b.putString("postformMsg", postformMsg);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
			startActivity(intent);
			break;
		case 2:
			// Only offered for forwarded posts, so getCopyPost is set here; both ids name the
			// original.
			curId = postEntity.getCopyPost().getId().toString();
			parentId = curId;
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
			startActivity(intent);
			break;	
		case 3:
			Intent intent1 = new Intent(getApplicationContext(),PersonalDataActivity.class);
			// The profile screen gets both the user id and the nickname of the post's author.
			b.putInt("userId", postEntity.getUserId());
			b.putString("nickname", postEntity.getNickname());
			intent1.putExtras(b);
			startActivity(intent1);
			break;
		case 4:
			Intent intent2 = new Intent(getApplicationContext(),LetterSendActivity.class);
			b.putString("nickName", postEntity.getNickname());
			intent2.putExtras(b);
			startActivity(intent2);
			break;			
		}
		return super.onContextItemSelected(item);
	}
}
