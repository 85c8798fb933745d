/*
 * Shows the post feed for one stock chosen from the user's followed stocks, with pull-down
 * refresh, a "more" footer, stock switching from the title and a long-press menu on posts.
 * getTitleData builds parallel code and name arrays indexed by onClickId, and callRequest fetches
 * posts for stockCode[onClickId]. Worker threads put results into the shared postList and anchor
 * ids, then send a message; StockSinglePageHandler turns posts into row maps in listData on the
 * main thread and clears postList. The refreshAndMore flag is cleared before each fetch and set
 * again by the handler, so only one fetch runs at a time.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * 单只股票主页
 */
public class StockSinglePageActivity extends BaseActivity{

	/**
	 * Message codes sent by the worker threads to StockSinglePageHandler; each one selects one
	 * case of handleMessage.
	 */
	private static final int HANDLER_INIT_DATA = 1;
	private static final int HANDLER_HEADER = 2;
	private static final int HANDLER_REFRESH = 3;
	private static final int HANDLER_MORE = 4;

	// 数据
	private InEventAdapter inEventAdapter;
	private Intent stockSinglePageIntent;
	/**
	 * Rows backing the adapter, one map per post. List position p shows listData.get(p - 1),
	 * because position 0 is never a post row.
	 */
	private LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	/**
	 * Hand-off between threads: a worker assigns the fetched page here, and the handler's getData
	 * or getDataOne reads it and then clears it.
	 */
	LinkedList<PostEntity> postList;
	// 股票列表
	private List<StocksForSbEntity> myAttentionStockList;
	/**
	 * Parallel arrays indexed by onClickId; selectNameCode holds "name(code)", so name N with code
	 * C gives "N(C)".
	 */
	private String[] stockCode;
	private String[] stockName;
	private String[] selectNameCode;

	// 控件
	private ImageView refurbishImage;//刷新
	private ImageView trendImage;//趋势
	private ImageView selectlogo;
	private RelativeLayout titleCentre;
	private BaseListView listView;
	private LinearLayout waiteLinearlayout;
	
	private Bundle bundle;
	private Intent reutrnExecuteIntent;
	private String stockCodeStr;
	private String stockNameStr;
	private int onClickId = 0;

	//得到上下线的ID
	private String headId = null;
	private String tailId = null;

	/**
	 * LIST_REDITECT and UPDATE_REFRESH share the value 0. The UPDATE_ values choose where getData
	 * and getDataOne insert new rows.
	 */
	final int LIST_REDITECT = 0x00000000;// 跳转页面的请求码
	final int UPDATE_REFRESH = 0x00000000;// 刷新list为在表头
	final int UPDATE_MORE = 0x00000001;// 添加list为在表尾
	final int UPDATE_DEFAULT = 0x00000002;// 添加默认

	//弹出菜单的item
	private final int ITEM_COMMENT = 0x00000000;//评论
	/**
	 * With ITEM_COMMENT above, these are the item ids passed to menu.add and matched in
	 * onContextItemSelected.
	 */
	private final int ITEM_TRANSMIT = 0x00000001;//转发
	private final int ITEM_ORIGINAL_TRANSMIT = 0x00000002;//原文转发
	private final int ITEM_PERSONAL_DATA = 0x00000003;//查看资料
	private final int ITEM_SEND_LETTER = 0x00000004;//私信

	/**
	 * Both ids are overwritten in the two forwarding cases before they go into a bundle, so these
	 * starting values never reach an Intent.
	 */
	private String parentId = "1243233"; //初始化
	private String curId = "1243233"; //初始化
	private String postformMsg = ""; //初始化
	/**
	 * Busy flag. It is false while a load, refresh, "more" or stock switch is running, and the UI
	 * refuses new requests until the handler's HANDLER_INIT_DATA, HANDLER_REFRESH or HANDLER_MORE
	 * case sets it back to true.
	 */
	private boolean refreshAndMore = false;//1.下拉 2.刷新 3.点击HeaderText 4.点击+多条 --都不能同步执行
	/**
	 * Reset to 0 with each new first page. getMore blocks "more" once a batch shorter than
	 * Constant.MORE_LOAD_NUMBER arrives.
	 */
	int postListSize = 0;//上次加载更多返回的条数
	/**
	 * One-shot switch set by onActivityResult: the next getTitleData reads reutrnExecuteIntent's
	 * extras instead of the launching intent's, then clears it.
	 */
	private boolean reutrnExecute = false;
	//下拉几条
	private int refreshNumber= 0;
	//上下文菜单选中的微博
	private PostEntity pe;
	
	
		// 重写UI处理Handler方法
		Handler StockSinglePageHandler = new Handler() {
			// Runs on the main thread. The worker threads only fetch posts and send messages
			// HANDLER_INIT_DATA to HANDLER_MORE, and every list and view change happens here.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Used only by HANDLER_INIT_DATA, which fills it with the first page and adopts it
				// as the new listData.
				LinkedList<HashMap<String, Object>> tempList = new LinkedList<HashMap<String, Object>>();
				switch (msg.what) {
				case HANDLER_INIT_DATA:
					if (listData == null || listData.size() == 0) {
						listData = (LinkedList<HashMap<String, Object>>) getData(postList, UPDATE_DEFAULT, tempList);
					}else{
						// The old rows are emptied and the old adapter is told, then listData is
						// replaced by a fresh list and getInitView builds a new adapter over it.
						listData.clear();
						inEventAdapter.notifyDataSetChanged();
						listData = (LinkedList<HashMap<String, Object>>) getData(postList, UPDATE_DEFAULT, tempList);
					}
					getInitView();
					// HANDLER_HEADER, which installs the bitmap view binder, is sent only after the
					// adapter above exists.
					setMyhomeListHeadShow();
					waiteLinearlayout.setVisibility(View.GONE);
					showView();
					setSelect();
					// Only from here can the refresh button, pull-down, "more" and the title
					// dialog start another fetch.
					refreshAndMore = true;
					break;
				case HANDLER_HEADER:
					// Installs the Bitmap binder, so the "face" bitmaps in each row are shown once
					// the adapter redraws.
					setInitHeadImage();
					inEventAdapter.notifyDataSetChanged();
					setSelect();
					break;
				case HANDLER_REFRESH:
					// getDataOne inserts the refreshed page at the top while keeping its order.
					getDataOne(postList, UPDATE_REFRESH); //在表头添加
					// refreshNumber is the count of new posts; it is zeroed after use so a later
					// refresh does not report a stale count.
					listView.endRefresh(getApplicationContext(), refreshNumber, Constant.TOAST_TOP_HEIGHT_FIFTY);
					refreshNumber = 0;
					inEventAdapter.notifyDataSetChanged();
					setSelect();
					refreshAndMore = true;
					break;
				case HANDLER_MORE:
					// The two-argument getData appends the page to listData in place, so the
					// existing adapter only needs a notify.
					getData(postList, UPDATE_MORE);//在表尾添加
					inEventAdapter.notifyDataSetChanged();
					listView.moreDataloadComplete();
					refreshAndMore = true;
					break;
				default:
					break;
				}
			}
		};
	

	/**
	 * Registers R.layout.stock_singlepage with BaseActivity.
	 */
	public StockSinglePageActivity() {
		super();
		setLayoutResID(R.layout.stock_singlepage);
	}

	// 绑定事件 刷新 趋势 标题 列表
	@Override
	public void initListener() {
		// Uses the views found in initView, so those must already be set.
		listView.setOnRefreshListener(new DropDownRefreshListener());// 列表下拉刷新
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());// 点击更多
		
		refurbishImage.setOnTouchListener(Utils.getTouchScale(this));
		trendImage.setOnTouchListener(Utils.getTouchScale(this));
		
		refurbishImage.setOnClickListener(new View.OnClickListener() {
			// 点击刷新
			@Override
			public void onClick(View arg0) {
				// Same busy check as pull-down: clear the flag first, then fetch; HANDLER_REFRESH
				// frees it.
				if (refreshAndMore) {
					refreshAndMore = false;
					showToast(R.string.load_information);
					new refReshThread().start();
				} else {
					showToast(R.string.data_obtained_please_later);
				}
			}
		});

		// 点击趋势
		trendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the stock arrays and the current index. A result code of 2 from this
				// screen reloads the feed in onActivityResult.
				Intent trendIntent = new Intent(getApplicationContext(), StockSinglePageCurveActivity.class);
				Bundle trendBundle = new Bundle();
				trendBundle.putStringArray("selectNameCode", selectNameCode);
				trendBundle.putStringArray("stockName", stockName);
				trendBundle.putStringArray("stockCode", stockCode);
				trendBundle.putInt("onClickId", onClickId);
				trendIntent.putExtras(trendBundle);
				startActivityForResult(trendIntent, LIST_REDITECT);
			}
		});

		// 点击发微博
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ReleaseTwitterActivity.class);
				Bundle b = new Bundle();
				b.putString("stockName", stockName[onClickId]);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		// 点击标题
		titleCentre.setOnTouchListener(Utils.getTouchScale(this));
		titleCentre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (refreshAndMore) {
					// Lists selectNameCode with the current stock checked. Picking an entry
					// changes onClickId, which the next callRequest reads to choose the stock
					// code.
					new AlertDialog.Builder(StockSinglePageActivity.this).setTitle("我的股票").setSingleChoiceItems(selectNameCode, onClickId,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									titleText.setText(stockName[which]); // 标题显示
									onClickId = which; //原来点击的是弹框上面那个
									dialog.dismiss();
									showToast(R.string.load_information);
									refreshAndMore = false; //首先不让点击
									// Fetches a first page for the new stock; HANDLER_INIT_DATA
									// replaces all rows and frees the busy flag.
									setMyhomeListShow();// 个股主页列表显示
								}
							}).show();
				} else {
					showToast(R.string.data_obtained_please_later);
				}
			}
		});

		// 点击列表项进入微博详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Position 0 is skipped and rows are offset by one, so position 3 opens
				// listData.get(2).
				if (arg2>0) {
					
					PostEntity postEntity=(PostEntity) listData.get(arg2 - 1).get("post");
					Intent intent=new Intent();
					intent.putExtra("postEntity", postEntity);
					intent.setClass(StockSinglePageActivity.this, TwitterSinglepage.class);
					startActivityForResult(intent, LIST_REDITECT);
				}
			}
		});

		// listView的创建时的上下文菜单
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int viewPosition = info.position;	//当前listitem的position
				//当前item的position
				if (viewPosition != 0 && viewPosition != listView.getCount() - 1) {
					//得到实体
					pe = (PostEntity)listData.get(viewPosition - 1).get("post");
					menu.setHeaderTitle("操作菜单");
					menu.add(0, ITEM_COMMENT, 0, "　评论");
					menu.add(0, ITEM_TRANSMIT, 0, "　转发");
					// "原文转发" (forward the original) is offered only for reposts, because that case
					// reads pe.getCopyPost().
					if (pe.getCopyPost()!=null) { //是转发的消息
						menu.add(0, ITEM_ORIGINAL_TRANSMIT, 0, "　原文转发");
					}
					menu.add(0, ITEM_PERSONAL_DATA, 0, "　查看个人资料");
					menu.add(0, ITEM_SEND_LETTER, 0, "　私信");
				}
			}
		});

	}

	// 初始化 刷新 趋势 标题 列表
	@Override
	public void initView() {
		// Finds the widgets by id; the listeners and handler below dereference these fields.
		refurbishImage = (ImageView) findViewById(R.id.stock_singlepage_image_refurbish);
		trendImage = (ImageView) findViewById(R.id.stock_singlepage_image_trend);
		selectlogo = (ImageView) findViewById(R.id.title_image_selectlogo);
		listView = (BaseListView) findViewById(R.id.stock_singlepage_layout_list);
		waiteLinearlayout = (LinearLayout) findViewById(R.id.myhome_layout_progressBar);
		titleCentre = (RelativeLayout) findViewById(R.id.title_centre);
	}

	// 初始化数据
	@Override
	public void onCreateBody() {
		// 初始化个股列表
		initData();
		// 加载微博列表内容
		setMyhomeListShow();
	}

	/**
	 * Blocks user fetches, rebuilds the stock arrays, sets the title to stockName[onClickId],
	 * hides the compose button and shows the title's dropdown logo.
	 */
	public void initData() {
		refreshAndMore = false; //首先不让点击
		getTitleData();
		titleRightBtn.setVisibility(View.GONE);

		titleText.setText(stockName[onClickId]); // 标题显示
		selectlogo.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Reads onClickId, stockName and stockCode from a bundle. If onClickId is -1, the stock code
	 * is looked up in the followed list. A stock found there, or any given index, yields arrays
	 * for the whole followed list; a stock not found yields one-entry arrays. If the bundle is
	 * null, the arrays keep their previous contents.
	 */
	public void getTitleData() {
		myAttentionStockList = DataCache.getInstance().myStock;

		stockSinglePageIntent = getIntent();
		if (reutrnExecute) {
			reutrnExecute = false;
			bundle = reutrnExecuteIntent.getExtras();
		}else{
			bundle = stockSinglePageIntent.getExtras();
		}
		
		if (bundle != null) {
			onClickId = bundle.getInt("onClickId");
			stockNameStr = bundle.getString("stockName");
			stockCodeStr = bundle.getString("stockCode");
			
			boolean stockPd = false;
			// The index counts entries before the match: for followed codes [A, B, C] and code B,
			// onClickId ends at 1.
			if (onClickId == -1) {// 在关注列表中查找该股票的位置
				onClickId = 0;
				if (myAttentionStockList != null) {
					for (StocksForSbEntity sfse : myAttentionStockList) {
						if (stockCodeStr.equals(sfse.getStockCode())) {
							stockPd = true;
							break;
						}
						onClickId++;
					}
				}
				// Without a match the counter has run past the list, so it is reset to 0 and the
				// arrays hold only the given stock.
				if (!stockPd)
				{
					onClickId = 0;
					stockCode = new String[1];
					stockName = new String[1];
					selectNameCode = new String[1];

					stockCode[onClickId] = stockCodeStr;
					stockName[onClickId] = stockNameStr;
					StringBuilder nameAndCode=new StringBuilder(stockNameStr);
					nameAndCode.append("(");
					nameAndCode.append(stockCodeStr);
					nameAndCode.append(")");
					
					selectNameCode[onClickId] =nameAndCode.toString();
				}
							
			}else{
				stockPd = true;
			}
			
			// Rebuilt from the whole followed list, so onClickId indexes the same stock in all
			// three arrays.
			if (stockPd) {
				stockCode = new String[myAttentionStockList.size()];
				stockName = new String[myAttentionStockList.size()];
				selectNameCode = new String[myAttentionStockList.size()];
				
				int i = 0;
				int j = 0;
				int k = 0;
				for (StocksForSbEntity sfse : myAttentionStockList) {
					stockCode[i++] = sfse.getStockCode();
					stockName[j++] = sfse.getStockName();

					StringBuilder nameAndCode=new StringBuilder(sfse.getStockName());
					nameAndCode.append("(");
					nameAndCode.append(sfse.getStockCode());
					nameAndCode.append(")");
					selectNameCode[k++] = nameAndCode.toString();
				}
			}
			
		}
	}

	/**
	 * The nine keys map in order onto the nine view ids; the flag keys and "post" are not listed
	 * here and stay in the row maps.
	 */
	public void getInitView() {
		String[] stockSinglePageStr = new String[] { "face", "name", "attachments", "time", "context", "rdtcontext", "source", "redirect",
				"comment"  };

		inEventAdapter = new InEventAdapter(this, listData, R.layout.stock_singlepage_item, stockSinglePageStr, new int[] { R.id.stock_singlepage_item_img_face,
				R.id.stock_singlepage_item_txt_name, R.id.stock_singlepage_item_img_attachments, R.id.stock_singlepage_item_txt_time, R.id.stock_singlepage_item_txt_context,
				R.id.stock_singlepage_item_txt_rdtcontext, R.id.stock_singlepage_item_text_source, R.id.item_txt_redirect, R.id.item_txt_comment});
	}
	
	public void showView(){
		waiteLinearlayout.setVisibility(View.GONE);
		listView.setAdapter(inEventAdapter);
	}
	
	// 请求数据
	public LinkedList<PostEntity> callRequest(String forward, String startPostId) {
		// Runs on worker threads and reads onClickId at call time. Forward "1" from start "0" is
		// the first page, "1" from tailId fetches "more", and "0" from headId refreshes.
		return ProtocolCommon.getInstance().stockSinglePage(stockCode[onClickId], startPostId, forward);
	}

	// 得到请求数据后，加载列表控件
	public void setMyhomeListShow() {
		// Fetches only when a cached user with a nonzero id exists. Otherwise no message is sent,
		// so the progress view stays shown and the busy flag stays cleared.
		new Thread(new Runnable() {
			public void run() {
				UserEntity u = DataCache.getInstance().user;
				if (u != null && u.getId() != 0) {
					postList = callRequest("1", "0");
					// A new first page, so the last "more" batch no longer ends the paging.
					postListSize = 0;
					if (postList != null && postList.size() > 0) {
						// The first and last posts become the anchors for refresh and "more"; an
						// empty page leaves no anchors.
						headId = postList.get(0).getId().toString();
						tailId = postList.get((postList.size() - 1)).getId().toString();
					} else {
						headId = null;
						tailId = null;
					}
					StockSinglePageHandler.sendEmptyMessage(HANDLER_INIT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Sends HANDLER_HEADER from a worker thread when a cached user exists, so the binder is
	 * installed on a later pass of the main loop.
	 */
	public void setMyhomeListHeadShow() {
		new Thread(new Runnable() {
			public void run() {
				UserEntity u = DataCache.getInstance().user;
				if (u != null) {
					StockSinglePageHandler.sendEmptyMessage(HANDLER_HEADER);
				}
			}
		}).start();
	}

	/* get头图片 */
	public void setInitHeadImage() {
		// Sets Bitmap values straight into ImageViews. Returning false hands every other value
		// back to the adapter's normal binding.
		inEventAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public void setSelect() {
		// Index 1 is the first post row, past position 0.
		listView.setSelection(1);
	}

	/* 点击更多 */
	public void getMore() {
		// "More" runs only when no fetch is busy and either no "more" batch has arrived since the
		// last first page or the last batch was full. An empty batch also leaves postListSize at
		// 0, so "more" stays allowed after it.
		if (refreshAndMore && (postListSize <= 0 || postListSize >= Constant.MORE_LOAD_NUMBER)) {
			refreshAndMore = false;
			listView.moreDataLoadStart();
			new moreThread().start();
		} else {
			if (!refreshAndMore) {
				showToast(R.string.data_obtained_please_later);
			} else if (postListSize > 0 && postListSize < Constant.MORE_LOAD_NUMBER) {
				showToast(R.string.no_more_data);
			}
		}
	}

	/* 列表弹出菜单的监听事件 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Acts on pe, the post saved when the menu was built. The bundle b is shared by all cases.
		int itemId = item.getItemId();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (itemId) {
		case ITEM_COMMENT:
			b.putString("postId", pe.getId().toString());
			b.putString("parentId", null);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), ReplyTwitterActivity.class);
			startActivity(intent);
			break;
		case ITEM_TRANSMIT:
			curId = pe.getId().toString();
			// For a repost, parentId becomes the original's id, and postformMsg carries
			// "//@nickname:" as an HTML link plus the current post's text. A plain post is its own
			// parent and carries no text.
			if (pe.getCopyPost()!=null) {// 在引用的里面转发
				parentId = pe.getCopyPost().getId().toString();
				postformMsg = "//<a href='/n/" + pe.getNickname() + "'>@" + pe.getNickname() + "</a>:" + pe.getMessage();
			} else {
				parentId = curId;
				postformMsg = null;
			}
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			b.putString("postformMsg", postformMsg);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
			startActivity(intent);
			break;
		// Forwards the original directly, so curId and parentId are both the original's id and no
		// postformMsg is added.
		case ITEM_ORIGINAL_TRANSMIT:	//就一级转发关系
			//转发原文直接默认原文，parentId就直接定原文ID
			curId = pe.getCopyPost().getId().toString();
			parentId = curId;
			b.putString("parentId", parentId);
			b.putString("curId", curId);
			intent.putExtras(b);
			intent.setClass(getApplicationContext(), TranspondTwitterActivity.class);
			startActivity(intent);
			break;
		case ITEM_PERSONAL_DATA:	//查看个人资料
				Intent intent1 = new Intent(getApplicationContext(), PersonalDataActivity.class);
				b.putInt("userId", pe.getUserId());
				b.putString("nickname", pe.getNickname());
				intent1.putExtras(b);
				startActivity(intent1);
			break;
		case ITEM_SEND_LETTER:
			intent1 = new Intent(getApplicationContext(), LetterSendActivity.class);
			// This screen receives the nickname under "nickName", while the profile case uses
			// "nickname".
			b.putString("nickName", pe.getNickname());
			intent1.putExtras(b);
			startActivity(intent1);
			break;
			default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from the trend or detail screen reloads the feed. Any returned extras are
		// taken as the new stock selection by getTitleData, through reutrnExecute.
		if (resultCode==2) { //加载列表会设置
			if (data!=null) {
				reutrnExecute = true;
				reutrnExecuteIntent = data;
			}
			initData();
			// Emptying the rows and re-setting the adapter shows an empty list under the progress
			// view until the new page arrives.
			if (listData != null) {
				listData.clear();
				listView.setAdapter(inEventAdapter);
			}
			waiteLinearlayout.setVisibility(View.VISIBLE);
			// Keeps refresh, "more" and stock switching blocked until HANDLER_INIT_DATA has run.
			refreshAndMore = false; //首先不让点击
			setMyhomeListShow();
		}
	}
	
	
	
	// 类的内部
	// 定义listview下拉更新接口-
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// If a fetch is already running, the pull-down is ended at once so the header does not
			// stay in refreshing state.
			if (refreshAndMore) {
				refreshAndMore = false;
				new refReshThread().start();
			} else {
				showToast(R.string.data_obtained_please_later);
				listView.endRefresh();
			}
		}
	}

	/* 定义listview更多点击 */
	class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			getMore();
		}
	}

	/* 定义 下拉刷新 */
	class refReshThread extends Thread {
		public void run() {
			try {
				// Refresh is anchored at headId. Only headId moves, to the newest returned post,
				// and tailId stays as it was.
				postList = callRequest("0", headId); 
				
				if (postList != null && postList.size() > 0) {
					headId = postList.get(0).getId().toString();
					refreshNumber = postList.size();
				}else{
					refreshNumber = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent in any case, so HANDLER_REFRESH ends the pull-down and frees the busy flag.
			StockSinglePageHandler.sendEmptyMessage(HANDLER_REFRESH);
		}
	}

	/* 定义 上拉加载 */
	class moreThread extends Thread {
		public void run() {
			postList = callRequest("1", tailId);

			// Stored before the null check so getMore can tell a short last batch from a full one.
			postListSize = postList.size();
			if (postList != null) {
				if (postList.size() > 0) {
					// The next "more" continues after the last post of this batch.
					tailId = postList.get(postList.size() - 1).getId().toString();
				}
			}
			StockSinglePageHandler.sendEmptyMessage(HANDLER_MORE);
		}
	}

	// 定义Adapter方法，绑定对象,返回LinkedList
	private List<HashMap<String, Object>> getData(List<PostEntity> rpostList, Integer updateFlag, LinkedList<HashMap<String, Object>> tempList) {
		// Builds row maps into the supplied tempList rather than listData; HANDLER_INIT_DATA uses
		// it with UPDATE_DEFAULT to make a whole new listData. The posts are cleared from
		// rpostList afterwards.
		for (PostEntity post : rpostList) {
			Boolean isAtta = false;
			Boolean isRdtc = false;
			Boolean isRedi = false;
			Boolean isComm = false;	
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("face", Utils.returnLocalBitMap(this,Utils.getUrl(post.getAvatar())));
			map.put("name", post.getNickname());
			map.put("attachments", R.drawable.myhome_attachments);
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			map.put("context", post.getMessage());

			PostEntity fatherPost = post.getCopyPost();
			// For a repost, isAtta comes only from the original's attachments: a repost of a post
			// with an image gets true even if it has none itself. For a plain post, the post's own
			// flag is used.
			if (fatherPost != null) {// 有转发
				isRdtc = true;
				String aStr = "<a href=\"//" + fatherPost.getUserId() + "\">@" + fatherPost.getNickname() + "</a>";
				map.put("rdtcontext", aStr + ":" + fatherPost.getMessage());
				if (fatherPost.isAttachments()) {// 原文中有图片！图标状态变化
					isAtta = true;
				}
			}else{
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");// 无引用//隐藏转发一栏
			}
			 // Concatenating the Spanned from Html.fromHtml with a String keeps only its text, so
			 // the row holds the source without markup.
			 map.put("source","来自："+ Html.fromHtml(post.getSource()));
			// 转发文本和图标
			map.put("redirect", post.getCopyNums());
			if (post.getCopyNums() != 0) {
				isRedi = true;
			}
			// 评论文本和图标
			map.put("comment", post.getReviewNums());
			if (post.getReviewNums() != 0) {
				isComm = true;
			}
			
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			map.put("post", post);
			// With forward iteration, addFirst would reverse the page; the initial load uses
			// UPDATE_DEFAULT, which keeps server order.
			switch (updateFlag) {
			case UPDATE_REFRESH:
				tempList.addFirst(map);
				break;
			case UPDATE_MORE:
				tempList.addLast(map);
				break;
			default:
				tempList.add(map);
			}
		}
		if (rpostList!=null) {
			rpostList.clear();
		}
		return tempList;
	}
	
	// 定义Adapter方法，绑定对象,返回LinkedList
	private List<HashMap<String, Object>> getData(List<PostEntity> rpostList, Integer updateFlag) {
		// Same row layout as above, but inserts straight into listData; HANDLER_MORE uses it with
		// UPDATE_MORE to append at the end.
		for (PostEntity post : rpostList) {
			Boolean isAtta = false;
			Boolean isRdtc = false;
			Boolean isRedi = false;
			Boolean isComm = false;	
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("face", Utils.returnLocalBitMap(this,Utils.getUrl(post.getAvatar())));
			map.put("name", post.getNickname());
			map.put("attachments", R.drawable.myhome_attachments);
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			map.put("context", post.getMessage());

			PostEntity fatherPost = post.getCopyPost();
			if (fatherPost != null) {// 有转发
				isRdtc = true;
				String aStr = "<a href=\"//" + fatherPost.getUserId() + "\">@" + fatherPost.getNickname() + "</a>";
				map.put("rdtcontext", aStr + ":" + fatherPost.getMessage());
				if (fatherPost.isAttachments()) {// 原文中有图片！图标状态变化
					isAtta = true;
				}
			}else{
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");// 无引用//隐藏转发一栏
			}
			 map.put("source","来自："+ Html.fromHtml(post.getSource()));
			// 转发文本和图标
			map.put("redirect", post.getCopyNums());
			if (post.getCopyNums() != 0) {
				isRedi = true;
			}
			// 评论文本和图标
			map.put("comment", post.getReviewNums());
			if (post.getReviewNums() != 0) {
				isComm = true;
			}
			
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			map.put("post", post);
			switch (updateFlag) {
			case UPDATE_REFRESH:
				listData.addFirst(map);
				break;
			case UPDATE_MORE:
				listData.addLast(map);
				break;
			default:
				listData.add(map);
			}
		}
		if (rpostList!=null) {
			rpostList.clear();
		}
		return listData;
	}

	// 定义Adapter方法，绑定对象,返回LinkedList
	private List<HashMap<String, Object>> getDataOne(List<PostEntity> rpostList, Integer updateFlag) {
		// Walks the page backwards so that addFirst keeps its order: posts [p1, p2, p3] go in as
		// p3, p2, p1 and end as p1, p2, p3 ahead of the old rows.
		for (int i = rpostList.size() - 1; i >= 0; i--) {
			PostEntity post = rpostList.get(i);
			Boolean isAtta = false;
			Boolean isRdtc = false;
			Boolean isRedi = false;
			Boolean isComm = false;	
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("face", Utils.returnLocalBitMap(this,Utils.getUrl(post.getAvatar())));
			map.put("name", post.getNickname());
			map.put("attachments", R.drawable.myhome_attachments);
			map.put("time", DateUtil.showFriendTime(post.getDate()));
			map.put("context", post.getMessage());

			PostEntity fatherPost = post.getCopyPost();
			if (fatherPost != null) {// 有转发
				isRdtc = true;
				String aStr = "<a href=\"//" + fatherPost.getUserId() + "\">@" + fatherPost.getNickname() + "</a>";
				map.put("rdtcontext", aStr + ":" + fatherPost.getMessage());
				if (fatherPost.isAttachments()) {// 原文中有图片！图标状态变化
					isAtta = true;
				}
			} else {
				isAtta = post.isAttachments();
				map.put("rdtcontext", "");// 无引用//隐藏转发一栏
			}
			 map.put("source","来自："+ Html.fromHtml(post.getSource()));
			// 转发文本和图标
			map.put("redirect", post.getCopyNums());
			if (post.getCopyNums() != 0) {
				isRedi = true;
			}
			// 评论文本和图标
			map.put("comment", post.getReviewNums());
			if (post.getReviewNums() != 0) {
				isComm = true;
			}
			
			map.put("isAtta", isAtta);
			map.put("isRdtc", isRdtc);
			map.put("isRedi", isRedi);
			map.put("isComm", isComm);
			map.put("post", post);
			switch (updateFlag) {
			case UPDATE_REFRESH:
				listData.addFirst(map);
				break;
			case UPDATE_MORE:
				listData.addLast(map);
				break;
			default:
				listData.add(map);
			}
		}
		// Clearing postList marks the page as consumed, so a later message cannot insert the same
		// posts twice.
		if (rpostList!=null) {
			rpostList.clear();
		}
		return listData;
	}
}
