/*
 * Shows the user's followed stocks from DataCache in two list views that share one backing list of
 * row maps: a normal list and an edit list with delete icons. A title button or Back switches
 * modes with a two-part 3D rotation of the container ll. It also broadcasts to the host to show or
 * hide its tab bar, and a handler swaps the visible views 500 ms later. Delete and open requests
 * arrive as broadcasts carrying a row position. A delete is confirmed in a dialog, sent to the
 * server on a worker thread, and the answer comes back through DeleteStockHandler, which removes
 * the row from the maps, the local SQLite store and the cache. clickButton is true in normal mode
 * and false in edit mode, and deleteFinished lets only one delete run at a time.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.microinfo.appview.activity.MiHelpActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiStockSinglePageActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.widget.Rotate3dAnimation;
import com.quarizo.microinfo.utils.Constant;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的股票页面
 */
public class MyStockActivity extends BaseActivity {

	/**
	 * Guide view shown instead of the stock list when the cached stock list is null or empty; see
	 * init.
	 */
	private LinearLayout miLayout;

	/** 立即添加 */
	private TextView nowAdd;

	/** 我的股票的布局 */
	private LinearLayout mystockLayout;

	/** 显示本人的所有股票的一般模式布局，listView */
	private BaseListView listViewInit;

	/** 股票列表初始化项目 */
	private LinkedList<HashMap<String, Object>> mystocklistInit = new LinkedList<HashMap<String, Object>>();

	/** 添加一个股票的按钮 */
	private TextView myStockTitleLeftBtnOne;

	/** 进入编辑模式的按钮 */
	private TextView myStockTitleRightBtn;

	/** 完成编辑、返回一般模式的按钮 */
	private TextView myStockTitleRightBtnOne;

	/** 取消关注的请求是否已结束，防止重复提交 */
	private boolean deleteFinished = true;

	/** 我的股票title按钮 */
	private TextView myStockTitleText;

	/** 在初始页的title和在编辑页的title */
	private TextView titleName, titlePrice, titleChange;

	/** 等待布局 */
	private LinearLayout waiteLinearlayout;

	/** 关注的股票列表 */
	private List<StocksForSbEntity> myAttentionStockList;

	/** 初始股票列表的数据和VIEW对应显示 */
	private int[] myStockListInt = { R.id.mystocklist_text_name,
			R.id.mystocklist_text_price, R.id.mystocklist_text_change,
			R.id.mystocklist_image_access };

	/** 编辑股票列表的IDVIEW */
	private int[] myStockListEditInit = { R.id.mystockeditlist_text_name,
			R.id.mystockeditlist_text_price, R.id.mystockeditlist_text_change,
			R.id.mystockeditlist_image_delete };

	/** 股票列表的string列表，根据传递过来的数据觉得对应显示的是什么 */
	private String[] myStockListString = { "name", "price", "change", "access" };

	/** 编辑股票列表的string初始化列表 */
	private String[] myStockListEditString = { "name", "price", "change",
			"delete" };

	/** 股票列表ADAPTER */
	private InEventAdapter myStockListAdapter;

	/** 编辑股票列表ADAPTER */
	private InEventAdapter myStockEditListAdapter;

	/** 翻转的时候的对应VIEW */
	private LinearLayout ll;

	/** 对第一个title中的那个按钮的动作进行监听，实现翻转效果 */
	private boolean clickButton = true;

	/** 个人股票 动画启动 计数 */
	public int animationCount = 0;

	/** 列表 */
	private BaseListView listViewEdit;

	/** 从广播接受到的东西保存在这里，执行删除股票的ID存在这里 */
	private Bundle returnBundle;

	/** 广播接收对像 */
	private MyStockActivityReceiver msar = new MyStockActivityReceiver();

	/** 静态参数 */
	private final String deleteStock = "MYSTOCKACTIVITY.DELETESTOCK";

	/**
	 * Broadcast action that opens a stock's single page; onCreate registers it with deleteStock,
	 * and MyStockActivityReceiver handles both.
	 */
	private final String skipStock = "MYSTOCKACTIVITY.SKIPSTOCK";

	/** 异步 */
	private Handler hd = new DeleteStockHandler();

	/** Toast中的提示文字 */
	private String toastText = "";

	/** 显示、隐藏宿主标签栏的广播，由 wherefrom 决定宿主 */
	private String showHiddenTabAction;

	/** 构造里面传递一个LAYOUTID */
	public MyStockActivity() {
		super();
		super.setLayoutResID(R.layout.mystock);
	}

	/**
	 * 
	 * 监听
	 * @see com.quarizo.microinfo.base.BaseActivity#initListener()
	 */
	@Override
	public void initListener() {
		// The add button in the title and nowAdd in the guide view both open AddStockActivity.
		myStockTitleLeftBtnOne.setOnTouchListener(Utils.getTouchScale(this));
		myStockTitleLeftBtnOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentAddStock = new Intent(getApplicationContext(),
						AddStockActivity.class);
				startActivity(intentAddStock);
			}
		});
		myStockTitleRightBtn.setOnTouchListener(Utils.getTouchScale(this));
		myStockTitleRightBtn.setOnClickListener(new OnClickListener() {

			// Handler() binds to the looper of the thread that builds this listener, so the
			// sleeping thread's message is handled there; the view changes in handleMessage need
			// that to be the UI thread.
			MyStockTitleRightBtnHandler mstrbh = new MyStockTitleRightBtnHandler();

			@Override
			public void onClick(View arg0) {
				// Only acts in normal mode. clickButton becomes false at once, before the views
				// swap, so repeated taps during the flip start nothing.
				if (clickButton) {

					clickButton = false;

					// Asks the host to show or hide its tab bar; onCreateBody picks the action
					// from the "wherefrom" extra.
					Intent miTabIntent = new Intent(
							showHiddenTabAction);
					sendBroadcast(miTabIntent);

					// First half turns ll from 0 to 90 degrees in 300 ms; position 1 makes
					// SwapViews finish with 270 to 360.
					applyRotation(1, 0, 90);

					// Waits 500 ms, past the 300 ms first half, then lets the handler switch the
					// widgets to edit mode while the second half runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Message m = new Message();
								m.arg1 = 1;
								mstrbh.sendMessage(m);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}

			class MyStockTitleRightBtnHandler extends Handler {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Edit mode: the edit button is hidden, the done and add buttons show, the
					// title reads mystock_edit, and the edit list replaces the normal list.
					myStockTitleRightBtn.setVisibility(View.GONE);
					myStockTitleRightBtnOne.setVisibility(View.VISIBLE);
					myStockTitleLeftBtnOne.setVisibility(View.VISIBLE);
					myStockTitleText.setText(R.string.mystock_edit);
					listViewInit.setVisibility(View.GONE);
					listViewEdit.setVisibility(View.VISIBLE);
				}
			}
		});
		myStockTitleRightBtnOne.setOnTouchListener(Utils.getTouchScale(this));
		myStockTitleRightBtnOne.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The done button and the Back key in edit mode share onClickComplete.
				onClickComplete();

			}

		});
		listViewInit.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, which skip forwards as "onClickId".
				skip(arg2);

			}

		});
		// Taps on edit rows do nothing here; deletions arrive through the deleteStock broadcast
		// instead.
		listViewEdit.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

		});
		nowAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentAddStock = new Intent(getApplicationContext(),
						AddStockActivity.class);
				startActivity(intentAddStock);
			}
		});
	}

	/**
	 * 
	 * 获取控件
	 * @see com.quarizo.microinfo.base.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		// Looks up every view that initListener, init and the animation code dereference; each id
		// must exist in R.layout.mystock or those calls fail on null.
		miLayout = (LinearLayout) findViewById(R.id.mi_guide_view);
		nowAdd = (TextView) findViewById(R.id.mi_guide_page_text_now_add);

		mystockLayout = (LinearLayout) findViewById(R.id.mystock_layout_list);
		listViewInit = (BaseListView) findViewById(R.id.mystock_list_initlist);

		myStockTitleLeftBtnOne = (TextView) findViewById(R.id.mystock_text_title_left_one);
		myStockTitleText = (TextView) findViewById(R.id.mystock_text_title_centre);
		myStockTitleRightBtn = (TextView) findViewById(R.id.mystock_text_titlt_right);

		listViewEdit = (BaseListView) findViewById(R.id.mystock_list_editlist);
		myStockTitleRightBtnOne = (TextView) findViewById(R.id.mystock_text_titlt_right_one);

		titleName = (TextView) findViewById(R.id.mystock_text_title_name);
		titlePrice = (TextView) findViewById(R.id.mystock_text_title_price);
		titleChange = (TextView) findViewById(R.id.mystock_text_title_change);

		waiteLinearlayout = (LinearLayout) findViewById(R.id.mystock_layout_progressBar);

		// Container rotated by applyRotation and SwapViews; its width and height give the pivot
		// point.
		ll = (LinearLayout) findViewById(R.id.mystock_layout_all);
	}

	/**
	 * 
	 * 数据初始化
	 * @see com.quarizo.microinfo.base.BaseActivity#onCreateBody()
	 */
	@Override
	public void onCreateBody() {
		// The help page opens once, after which the static flag stays false for later instances.
		if (DataCache.isFrist) {
			Intent intent = new Intent(getApplicationContext(),
					MiHelpActivity.class);
			startActivity(intent);
			DataCache.isFrist = false;
		}

		// MiTabStyleActivity passes wherefrom=MiTab; the microblog TabStyleActivity passes none.
		showHiddenTabAction = "MiTab".equals(getIntent().getStringExtra("wherefrom"))
				? "com.quarizo.microinfo.R.miMystockShowHiddenTab"
				: "com.quarizo.microinfo.R.mystockShowHiddenTab";
		// Both adapters must exist before init, because init calls notifyDataSetChanged on them.
		getInitView();
		getEditView();
		init();

	}

	/**
	 * 数据初始化
	 */
	public void init() {
		// Picks one of three states. A null or empty cache shows the guide view with no title
		// buttons. Otherwise clickButton chooses normal or edit mode, which keeps the current mode
		// across onRestart; the rows are then rebuilt from the cache.
		if (DataCache.getInstance().myStock == null
				|| DataCache.getInstance().myStock.size() == 0) {
			myStockTitleRightBtn.setVisibility(View.GONE);
			myStockTitleRightBtnOne.setVisibility(View.GONE);
			myStockTitleLeftBtnOne.setVisibility(View.GONE);
			myStockTitleText.setText(R.string.mystock);

			mystockLayout.setVisibility(View.GONE);
			miLayout.setVisibility(View.VISIBLE);
		} else {
			miLayout.setVisibility(View.GONE);
			mystockLayout.setVisibility(View.VISIBLE);

			if (clickButton) {

				myStockTitleRightBtnOne.setVisibility(View.GONE);
				myStockTitleLeftBtnOne.setVisibility(View.GONE);

				myStockTitleRightBtn.setVisibility(View.VISIBLE);
				myStockTitleText.setText(R.string.mystock);

				listViewEdit.setVisibility(View.GONE);
				listViewInit.setVisibility(View.VISIBLE);

				myStockListAdapter.notifyDataSetChanged();

			} else {
				myStockTitleRightBtn.setVisibility(View.GONE);
				myStockTitleRightBtnOne.setVisibility(View.VISIBLE);
				myStockTitleLeftBtnOne.setVisibility(View.VISIBLE);
				myStockTitleText.setText(R.string.mystock_edit);

				listViewInit.setVisibility(View.GONE);
				listViewEdit.setVisibility(View.VISIBLE);
				myStockEditListAdapter.notifyDataSetChanged();
			}

			setTitleInit();
			setInitMyStockListView();
		}
	}

	/**
	 * 设置以及刷新
	 */
	public void setTitleInit() {
		// Header labels are fixed and identical in both modes.
		titleName.setText("名称(代码)");
		titlePrice.setText("最新价");
		titleChange.setText("涨跌幅");
	}

	/** 加载个人股票 */
	public void setInitMyStockListView() {
		if (DataCache.getInstance().myStock != null
				|| DataCache.getInstance().myStock.size() > 0) {
			// myAttentionStockList refers to the cached list itself, and mystocklistInit is
			// cleared and refilled, so row i matches cache element i; deleteItem relies on that
			// index match.
			myAttentionStockList = DataCache.getInstance().myStock;
			mystocklistInit.clear();
			setListViewData(myAttentionStockList);
			// Hides the progress layout that onItemClick shows.
			waiteLinearlayout.setVisibility(View.GONE);

			myStockListAdapter.notifyDataSetChanged();
			myStockEditListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 给那个数据一个初始值
	 */
	public void setListViewData(List<StocksForSbEntity> myStockList) {
		// Turns each entity into a row map whose keys match myStockListString and
		// myStockListEditString, so either adapter can bind it. "id" is also what onItemClick
		// sends to the server. For example, stock name ABC with code 000001 becomes the name
		// "ABC(000001)", and the change is the converted trend value with "%" appended.
		if (myStockList == null) {
			return;
		}
		for (StocksForSbEntity sfse : myStockList) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("id", sfse.getId());
			map.put("stockName", sfse.getStockName());
			map.put("stockCode", sfse.getStockCode());

			StringBuilder sb = new StringBuilder(sfse.getStockName());
			sb.append("(");
			sb.append(sfse.getStockCode());
			sb.append(")");
			map.put("name", sb.toString());

			StringBuilder changeStr = new StringBuilder(Utils
					.decimalConversion(sfse.getTrendsDesc()));
			changeStr.append("%");
			map.put("change", changeStr.toString());

			map.put("price", Utils.decimalConversion(sfse.getCurrentPrice()));

			// Raw trend value kept beside the formatted "change"; neither adapter's key array
			// names it.
			map.put("changeNun", sfse.getTrendsDesc());

			// Drawable ids: "access" is used by the normal layout and "delete" by the edit layout,
			// so every map carries both.
			map.put("access", R.drawable.left_triangular_selector);
			map.put("delete", R.drawable.mystock_list_delete_image);

			mystocklistInit.add(map);
		}
	}

	/**
	 * 获取初始时的LIST
	 */
	public void getInitView() {
		// Both adapters wrap the same mystocklistInit instance, so one clear or remove followed by
		// notifyDataSetChanged updates both lists.
		myStockListAdapter = new InEventAdapter(this, mystocklistInit,
				R.layout.mystocklist, myStockListString, myStockListInt);
		listViewInit.setAdapter(myStockListAdapter);
	}

	/**
	 * 获取编辑时的LIST
	 */
	public void getEditView() {
		myStockEditListAdapter = new InEventAdapter(this, mystocklistInit,
				R.layout.mystockeditlist, myStockListEditString,
				myStockListEditInit);
		listViewEdit.setAdapter(myStockEditListAdapter);
	}

	/**
	 * 控制动画
	 * 
	 * @param position
	 *            管控
	 * @param start
	 *            动画开始位置
	 * @param end
	 *            动画结束的位置
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerX = ll.getWidth() / 2.0f;
		final float centerY = ll.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f,
				true);
		rotation.setDuration(300);
		// FillAfter holds ll at the end angle (90 or -90) until SwapViews starts the second half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this half ends, DisplayNextView posts SwapViews with the same position.
		rotation.setAnimationListener(new DisplayNextView(position));
		ll.startAnimation(rotation);
	}

	
	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; only senders holding
		// Constant.BROADCAST_PERMISSION can deliver these actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction(deleteStock);
		filter.addAction(skipStock);
		registerReceiver(msar, filter, Constant.BROADCAST_PERMISSION, null);
	}

	
	/**
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		// Rebuilds the screen when the user comes back, for example from AddStockActivity, since
		// the cache may have changed meanwhile.
		init();
		super.onRestart();
	}

	
	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(msar);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in normal mode calls Utils.exitPop; in edit mode it leaves edit mode instead. Both
		// cases consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (clickButton) {
				Utils.exitPop(this);
				return true;
			} else {
				onClickComplete();
				return true;
			}
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 编辑列表单击完成
	 * 
	 */
	public void onClickComplete() {
		// Mirrors the edit-button path: clickButton is set true, the tab-bar broadcast is sent
		// again, ll turns 0 to -90 with position -1, and mtrboh restores normal mode after 500 ms.
		if (!clickButton) {

			// 点击动画
			clickButton = true;

			Intent miTabIntent = new Intent(
					showHiddenTabAction);
			sendBroadcast(miTabIntent);

			applyRotation(-1, 0, -90);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						Message m = new Message();
						m.arg1 = 1;
						mtrboh.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 在点击取消关注后hander接受消息
	 */
	class DeleteStockHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every answer hides the progress layout, re-enables deletes and shows the message as
			// a toast. Only a successful one removes the row at position arg1.
			waiteLinearlayout.setVisibility(View.GONE);
			deleteFinished = true;

			Bundle bundle = msg.getData();
			toastText = bundle.getString("msg");
			Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();

			boolean result = bundle.getBoolean("result");
			if (result) {
				int id = msg.arg1;
				deleteItem(id);
			}
		}
	}

	/** 完成编辑后切换回一般模式的Handler */
	MyStockTitleRightBtnOneHandler mtrboh = new MyStockTitleRightBtnOneHandler();

	/**
	 * 第一个布局中的那个按钮的动作监听
	 * 
	 */
	class MyStockTitleRightBtnOneHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the last stock was just deleted, init shows the guide view; otherwise only the
			// normal-mode widgets are restored.
			if (DataCache.getInstance().myStock == null
					|| DataCache.getInstance().myStock.size() == 0) {
				init();
			} else {
				myStockTitleRightBtnOne.setVisibility(View.GONE);
				myStockTitleLeftBtnOne.setVisibility(View.GONE);
				myStockTitleRightBtn.setVisibility(View.VISIBLE);
				myStockTitleText.setText(R.string.mystock);
				listViewEdit.setVisibility(View.GONE);
				listViewInit.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 取消关注
	 * 
	 * @param onClickId
	 *            所被关注的股票在列表中的位置
	 */
	public void onItemClick(final int onClickId) {
		// Only one unsubscribe request runs at a time; further taps are ignored. The flag is set
		// back when DeleteStockHandler gets the answer, or below when there is nothing to delete.
		if (deleteFinished) {
			deleteFinished = false;
			waiteLinearlayout.setVisibility(View.VISIBLE);

			final String favorStockID;
			if (mystocklistInit != null && mystocklistInit.size() > 0) {
				// The server id comes from the row's "id". With an empty list no request is made
				// and deleteFinished is reset at once.
				favorStockID = String.valueOf(mystocklistInit.get(onClickId).get("id"));
			} else {
				favorStockID = null;
			}

			if (favorStockID == null) {
				myStockListAdapter.notifyDataSetChanged();
				myStockEditListAdapter.notifyDataSetChanged();
				deleteFinished = true;
			} else {
				// The network call runs off the UI thread; its outcome is posted to hd with arg1
				// holding the row position.
				new Thread(new Runnable() {
					@Override
					public void run() {
						JSONObject resultData = ProtocolCommon.getInstance()
								.deleteStock(favorStockID);

						boolean result = false;
						String msg = null;
						// Outcome mapping: a null or empty reply fails with a fixed message, and
						// result false fails the same way. Result true uses the server's "msg". If
						// a JSONException is thrown, result and msg keep what was set before the
						// throw, for example true and null when "msg" is missing.
						if (resultData == null || resultData.length() <= 0) {
							msg = "取消关注失败！";
						} else {
							try {
								result = resultData.getBoolean("result");
								if (result) {
									msg = resultData.getString("msg");
								} else {
									msg = "取消关注失败！";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message m = new Message();
						Bundle bundle = new Bundle();
						bundle.putBoolean("result", result);
						bundle.putString("msg", msg);
						m.setData(bundle);
						m.arg1 = onClickId;
						hd.sendMessage(m);
					}
				}).start();
			}
		}
	}

	/**
	 * 单击进入某一股票的单页展示页面
	 * 
	 * @param onClickId
	 */
	public void skip(int onClickId) {
		// With no category ids cached, the action named after MiMyCategorysActivity is broadcast
		// instead of opening the stock page.
		if (DataCache.getInstance().myCategoryIdList == null
				|| DataCache.getInstance().myCategoryIdList.size() == 0) {
			Intent tabIntent = new Intent(
					"com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity");
			sendBroadcast(tabIntent);
		} else {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("onClickId", onClickId);
			intent.setClass(this, MiStockSinglePageActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * 取消关注股票，并且删除
	 * 
	 * @param id
	 */
	private void deleteItem(int id) {
		// Order matters: the map row is removed first, then the local record is deleted using the
		// cache entity at the same index, which is still there, and only then is the entity
		// removed from the cache. For id 2, cache element 2's id is deleted before cache element 2
		// is removed; removing it earlier would shift the index onto the next stock.
		if (mystocklistInit != null && mystocklistInit.size() > 0) {
			mystocklistInit.remove(id);

			boolean result = SQLiteProviderCommon.providerFactory(this)
					.removeStockEntityById(
							String.valueOf(DataCache.getInstance().myStock
									.get(id).getId()));
			if (result) {
				Log.d("PGK_LOG", "本地数据库删除成功！");
			} else {
				Log.d("PGK_LOG", "本地数据库删除失败！");
			}

			DataCache.getInstance().myStock.remove(id);
		}

		// Both lists refresh and deletes are re-enabled even when nothing was removed.
		myStockListAdapter.notifyDataSetChanged();
		myStockEditListAdapter.notifyDataSetChanged();
		deleteFinished = true;
	}

	/**
	 * 
	 * 在第一和第二次翻转玩后加载动画
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * Carries the direction of the first half (1 entering edit mode, -1 leaving it) to
		 * SwapViews.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting to ll starts the second half on a later pass of the UI loop, outside the
			// animation's end callback.
			ll.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 当动画结束之后改变动画的位移
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int postition) {
			mPosition = postition;
		}

		public void run() {
			final float centerX = ll.getWidth() / 2.0f;
			final float centerY = ll.getHeight() / 2.0f;
			Rotate3dAnimation rotation = null;

			// Position 1 finishes with 270 to 360 and -1 with -270 to -360, so the view comes back
			// from the edge opposite the one it turned to.
			if (mPosition > -1) {
				listViewInit.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
			} else {
				listViewEdit.requestFocus();

				rotation = new Rotate3dAnimation(-270, -360, centerX, centerY,
						310.0f, false);

			}
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			ll.startAnimation(rotation);
		}
	}

	/**
	 * 广播接收对象，处理发送到该界面的删除和跳转动作
	 */
	class MyStockActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The extras are kept in returnBundle. Missing extras, or an "onClickId" outside the
			// rows (-1 by default, or 3 when there are 3 rows), end here, so onItemClick and skip
			// only get valid positions.
			returnBundle = intent.getExtras();
			if (returnBundle == null) {
				return;
			}

			String action = intent.getAction();

			final int id = returnBundle.getInt("onClickId", -1);
			if (id < 0 || id >= mystocklistInit.size()) {
				return;
			}

			// Asks for confirmation using the row's "name"; only the positive button starts the
			// unsubscribe, and the negative button just closes the dialog.
			if (deleteStock.equals(action)) {

				new AlertDialog.Builder(MyStockActivity.this)
						.setTitle("取消关注股票")
						.setMessage(
								"您确定要取消关注"
										+ mystocklistInit.get(id).get("name")
										+ "的股票吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onItemClick(id);
									}
								}).setNegativeButton("取消", null).create()
						.show();
			} else if (skipStock.equals(action)) {
				// Reads the same "onClickId" that was bounds-checked above.
				skip(returnBundle.getInt("onClickId"));
			}

		}
	}

}
