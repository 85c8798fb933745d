/*
 * Shows a pageable list of information items for one followed stock or one category, with
 * pull-to-refresh and load-more. The "from" extra and the cached user set fromActivity to 0 (stock
 * mode), 1 (category mode) or 2 (a single catalog opened from a notification); this mode picks the
 * title bar, the arrays behind the title picker, and the request parameters. Requests go through
 * the MiStockSinglePageManager singleton with catalogIdArray, stockCodeArray, latestId and offset,
 * and results come back through GetListDataListener, which uses the shared type field to decide
 * how refreshData merges them. refreshAndMore works as a busy gate: it is cleared when a refresh,
 * more or title-switch request starts and set again when the result is applied. Each batch is
 * checked against the shared read-state cache, which is then rewritten to SQLite on a background
 * thread, and the newest item id per category is stored in DataCache and preferences.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.InfoState;
import com.quarizo.microinfo.entity.SinglePageContentEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.TextParsingEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.activity.MyhomeActivity;
import com.quarizo.microinfo.microblog.appview.activity.StockSinglePageActivity;
import com.quarizo.microinfo.microblog.appview.activity.StockSinglePageCurveActivity;
import com.quarizo.microinfo.microinfo.manager.MiStockSinglePageManager;
import com.quarizo.microinfo.utils.ComparatorInfoState;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.widget.InEventAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MiStockSinglePageActivity extends BaseActivity {
	private LinearLayout progressBarLayout;
	/** 下拉刷新ListView */
	public BaseListView listView;
	/** 记录 onClickId 的值 */
	private int onClickId = 0;
	/** 获取上个界面的搜索条件取值用的 */
	private Bundle bundle;
	/**
	 * Registered in onCreateBody and unregistered in onDestroy; it reloads the first page of the
	 * current catalog whenever this screen's own action is broadcast.
	 */
	private ReceiverMiStockSinglePage rmsp;
	/**
	 * stockName, stockCode and selectNameCode are parallel arrays indexed by onClickId. In
	 * category mode stockCode holds category ids as strings and both name arrays hold category
	 * titles.
	 */
	private String[] stockName;
	private String[] stockCode;
	private String[] selectNameCode;
	/** 设置按钮 选项布尔值 */
	private boolean[] remindAll;
	/** 设置按钮 选项布尔值 */
	private boolean[] temporaryRemindAll;
	/** listView 显示的数据 */
	public LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();
	/** listView适配器 */
	private InEventAdapter inEventAdapter;
	// 从那个Activity跳转过来的 FROM_MiStockSinglePageActivity
	private final int FROM_MiStockSinglePageActivity = 0;
	// 从那个Activity跳转过来的 FROM_MiMyCategorysActivity
	private final int FROM_MiMyCategorysActivity = 1;
	private final int FROM_MiTabStyleActivity = 2;
	/** 从那个Activity跳转过来的 　判断标识　 */
	private int fromActivity = 0;
	/** 设置对话框里各选项的保存键 */
	private String[] stocksSettingStr;
	/** 设置对话框里的选项 */
	private String[] stocksSettingData;
	/** 请求类型 */
	private int type = 0;
	/** 没有数据的标识 */
	private final String DEFAULT_LATESTID = "0";
	/** 默认数据编号（第一页数据读取的编号） */
	private String latestId = DEFAULT_LATESTID;
	/** 默认请求数据为 0；更多为 1；刷新为 2；刷新无数据为 3 */
	private final int DEFAULE = 0, MORE = 1, REFRESH = 2, REFRESH_NOT_DATA = 3;
	/** 为true 可以做 ‘ListView.setSelection’和‘更多数据’的操作；为false 则不可以做 */
	private boolean refreshAndMore = false;
	/** 刷新数据条数 */
	private int refreshNumber = 0;
	/** 更多数据条数 */
	private int moreNumber = 0;
	/** 弹出popupWindow 的集合 */
	private TextParsingEntity tpe = new TextParsingEntity();
	/** 翻页 为零从最新到旧，正数从旧到新 负数从新到旧 */
	private String offset = Constant.POSITIVE_NUMBER;
	/** 栏目编号 */
	private int catalogId = 0;
	/** 栏目标题 */
	private String catalogTitle = null;
	/** 请求个股数据需要的参数（catalogIdArray, stockCodeArray） */
	private String[] catalogIdArray;
	/** 保存自选股数据 */
	String[] stockCodeArray;
	/** 是否为下拉刷新请求 */
	private boolean refresh = false;
	/** 判断是否可以提示 */
	private boolean miPrompt = true;
	/** 通知自选股上一页面的Intent意图 */
	private Intent intentStock = new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity");
	/** 我的栏目集合 */
	private List<CategoryEntity> myCategoryIdList;
	/** 判断是否在自选股中（在自选股为 true； 不在自选股中为 false） */
	private boolean isAll = false;
	/**
	 * Set to true by the "all" button's reload branch and by promptStock. onStop pushes the first
	 * row's content back to the category list only while this is false.
	 */
	private boolean flag = false;
	/** 判断是由推送跳转过来的 */
	private boolean isNotifaction = false;
	/** 判断页面的第一页数据是否接收成功 */
	private boolean receiverPd = false;

	/**
	 * The layout resource is set in the constructor, so it is already in place when BaseActivity
	 * runs its own creation steps.
	 */
	public MiStockSinglePageActivity() {
		super();
		setLayoutResID(R.layout.mi_stock_singlepage);
	}

	public void initListener() {
		// Every getMiStockSinglePageData call made by this screen delivers its rows to this
		// listener, which relies on the type field set before the request.
		MiStockSinglePageManager.getMiStockSinglePageManager().setGetDataCompleteListener(new GetListDataListener());
		// 下拉刷新监听事件
		listView.setOnRefreshListener(new DropDownRefreshListener());
		// 更多数据监听事件
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());
		// 监听listiew子项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// 点击标题栏的监听事件
		super.centreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Failures while building the picker dialog are logged and never reach the
					// caller.
					onClickTitle();
				} catch (Exception e) {
					Log.d("error", e.toString());
				}
				
			}
		});
		// 点击标题左边图标的监听事件
		super.titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					onClickTrend();
				} catch (Exception e) {
					Log.d("error", e.toString());
				}
				
			}
		});
		// 点击标题右边“全部”按钮的监听事件
		super.titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The button does nothing while a request is in flight. When isAll is true it
					// reloads page one of the single catalogId with no stock codes. Otherwise it
					// starts a fresh instance of this screen in category mode at the same index
					// and closes this one.
					if (refreshAndMore) {
						refreshAndMore = false;
						if (isAll) {
							latestId = DEFAULT_LATESTID;
							offset = Constant.POSITIVE_NUMBER;
							getReceiverData();
							isAll = false;
							flag = true;
						} else {
							try {
								Intent intent = new Intent(MiStockSinglePageActivity.this,
										MiStockSinglePageActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("onClickId", onClickId);
								// The new instance reads this value in initView and sets
								// fromActivity to 1.
								intent.putExtra("from", "MiMyCategorysActivity");
								intent.putExtras(bundle);
								startActivity(intent);
								flag = false;
								isAll = true;
								finish();
							} catch (Exception e) {
								Log.d("error", e.toString());
							}
						}
						// The progress bar is shown in both branches and is hidden again when the
						// result or an empty answer arrives.
						progressBarLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Log.d("error", e.toString());
				}
			}
		});
	}

	/** listView适配器,并设置标题栏属性 */
	public void initView() {
		try {
			// Mapping of the "from" extra: "MiMyCategorysActivity" gives 1. "MiTabStyleActivity"
			// gives 1 when a cached user has a non-empty username, and 2 when there is no user or
			// the name is empty. Any other value leaves 0. Any exception in this block is logged,
			// and the steps after it are skipped.
			String from = getIntent().getExtras().getString("from");
			if (from != null) {
				if (from.equals("MiMyCategorysActivity")) {
					fromActivity = 1;
				}
			}
			if (from != null) {
				if (from.equals("MiTabStyleActivity")) {
					if (DataCache.getInstance().user == null) {
						fromActivity = 2;
					} else if (!StringUtils.isEmpty(DataCache.getInstance().user.getUsername())) {
						fromActivity = 1;
					} else {
						fromActivity = 2;
					}
				}
			}
			listView = (BaseListView) findViewById(R.id.mi_stock_singlepage_listview);
			progressBarLayout = (LinearLayout) findViewById(R.id.mi_stock_singlepage_layout_progressBar);
			// Must run before getTitleData, because category mode reads onClickId from the bundle
			// and the single-catalog arrays use catalogId and catalogTitle from it.
			getBundleData();
			if (fromActivity != 2) {
				getTitleData();
			}
		} catch (Exception e) {
			Log.d("error", e.toString());
		}
	}

	public void onCreateBody() {
		try {
			rmsp = new ReceiverMiStockSinglePage();
			IntentFilter inf = new IntentFilter();
			inf.addAction("com.quarizo.microinfo.microinfo.MiStockSinglePageActivity");
			// Passing Constant.BROADCAST_PERMISSION means only senders that hold that permission
			// reach this receiver.
			registerReceiver(rmsp, inf, Constant.BROADCAST_PERMISSION, null);
			switch (fromActivity) {
			case 0:
				titleLeftBtn.setVisibility(View.VISIBLE);
				selectLogo.setVisibility(View.VISIBLE);
				super.titleLeftBtn.setBackgroundResource(R.drawable.mi_stock_singlepage_trend);
				// The arrays stay null when the cache held no list, so the title is set only when
				// there is an entry to index.
				if (stockName != null && stockName.length > 0)
					titleText.setText(stockName[onClickId]);
				setView();
				setData();
				break;
			case 1:
				titleRightBtn.setVisibility(View.VISIBLE);
				titleRightBtn.setBackgroundResource(R.drawable.mi_stock_singlepage_all);
				selectLogo.setVisibility(View.VISIBLE);
				if (stockName != null && stockName.length > 0)
					titleText.setText(stockName[onClickId]);
				setView();
				setData();
				// reciverNewedInfo reads catalogIdArray[0], which setData has just filled.
				reciverNewedInfo();
				break;
			case 2:
				// In notification mode the title comes straight from the bundle, and
				// getNotificationData sends the request before setView creates the adapter. The
				// rows are applied later by GetListDataListener.
				titleText.setText(catalogTitle);
				getNotificationData();
				setView();
				listView.setAdapter(inEventAdapter);
				progressBarLayout.setVisibility(View.GONE);
				inEventAdapter.notifyDataSetChanged();
				reciverNewedInfo();
				break;
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
	}

	/** 获取上个界面传过来的值 */
	public void getBundleData() {
		/** 获取上个界面的搜索条件取值用的 */
		bundle = super.getIntent().getExtras();
		// Without extras the defaults stay: onClickId 0, catalogId 0, catalogTitle null,
		// isNotifaction false.
		if (bundle != null) {
			onClickId = bundle.getInt("onClickId");
			catalogId = bundle.getInt("catalogId");
			catalogTitle = bundle.getString("catalogTitle");
			// When true, GetListDataListener never opens the prompt screen for an empty first
			// page.
			isNotifaction = bundle.getBoolean("isNotifaction", false);
		}
	}

	/** 获取标题栏数据并赋值 */
	public void getTitleData() {
		switch (fromActivity) {
		case 0:
			// Stock mode: the labels combine name and code, for example a stock named ABC with
			// code 600000 gives "ABC(600000)".
			List<StocksForSbEntity> myAttentionStockList = DataCache.getInstance().myStock;
			int i = 0;
			if (myAttentionStockList != null) {
				int size = myAttentionStockList.size();
				stockCode = new String[size];
				stockName = new String[size];
				selectNameCode = new String[size];
				for (StocksForSbEntity sfse : myAttentionStockList) {
					stockCode[i] = sfse.getStockCode();
					stockName[i] = sfse.getStockName();
					selectNameCode[i] = sfse.getStockName() + "(" + sfse.getStockCode() + ")";
					++i;
				}
			}
			break;
		case 1:
			myCategoryIdList = DataCache.getInstance().myCategoryIdList;
			int x = 0;
			if (myCategoryIdList != null) {
				// catalogId is taken at the passed index, and the loop then moves onClickId to the
				// last entry with that id. For example, with ids [5, 7, 5] and onClickId 0,
				// catalogId becomes 5 and onClickId ends at 2.
				catalogId = myCategoryIdList.get(onClickId).getId();
				int size = myCategoryIdList.size();
				stockCode = new String[size];
				stockName = new String[size];
				selectNameCode = new String[size];
				for (CategoryEntity ce : myCategoryIdList) {
					if (catalogId == ce.getId()) {
						onClickId = x;
					}
					stockCode[x] = String.valueOf(ce.getId());
					stockName[x] = ce.getTitle();
					selectNameCode[x] = ce.getTitle();
					++x;
				}
			}
			break;
		case 2:
			stockCode = new String[] { String.valueOf(catalogId) };
			stockName = new String[] { catalogTitle };
			selectNameCode = new String[] { catalogTitle };
			break;
		}
	}

	/** 点击标题，发生事件 */
	public void onClickTitle() {
		// The picker opens only when no request is pending. Otherwise a "please wait" toast is
		// shown.
		if (refreshAndMore)
			new AlertDialog.Builder(this).setTitle("请选择").setSingleChoiceItems(selectNameCode, onClickId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing a different entry resets paging to page one (type DEFAULE, latestId
					// "0", positive offset), empties the list and requests again. Choosing the
					// current entry only closes the dialog.
					if (onClickId != which) {
						type = DEFAULE;
						latestId = DEFAULT_LATESTID;
						offset = Constant.POSITIVE_NUMBER;
						refreshAndMore = false;
						titleText.setText(stockName[which]);
						onClickId = which;
						if (fromActivity == 1)
							catalogId = myCategoryIdList.get(which).getId();
						dialog.dismiss();
						progressBarLayout.setVisibility(View.VISIBLE);
						if (listData != null && listData.size() > 0) {
							listData.clear();
							inEventAdapter.notifyDataSetChanged();
						}
						setData();
					} else {
						dialog.dismiss();
					}
				}
			}).show();
		else
			showToast(R.string.data_obtained_please_later);
	}

	/** 点击标题左边图标事件 */
	public void onClickTrend() {
		// The curve screen gets all three parallel arrays plus the current index, so it can
		// present the same picker.
		Intent intent = new Intent(getApplicationContext(), StockSinglePageCurveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("onClickId", onClickId);
		bundle.putStringArray("selectNameCode", selectNameCode);
		bundle.putStringArray("stockName", stockName);
		bundle.putStringArray("stockCode", stockCode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 跳转到个股微博页面 */
	public void onClickTwitter() {
		Intent intent = new Intent(getApplicationContext(), StockSinglePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("onClickId", onClickId);
		// Indexes the parallel arrays with onClickId, so it needs getTitleData to have filled
		// them.
		bundle.putString("stockNameStr", stockName[onClickId]);
		bundle.putString("stockCodeStr", stockCode[onClickId]);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 获取设置对话框里的股票情况</br>
	 * 并将数据保存在 remindAll
	 */
	public void getStocksSettingData() {
		// Reads one boolean per key, defaulting to true when unset. remindAll must be at least as
		// long as stocksSettingStr.
		for (int i = 0; i < stocksSettingStr.length; ++i) {
			remindAll[i] = DataProvider.getSharedPreferences(getApplicationContext(), stocksSettingStr[i],
					true);
		}
	}

	/** 股票信息定制设置对话框 */
	public void onClickStocksSetting() {
		// The snapshot lets cancel undo changes, because the item listener writes each toggle into
		// remindAll right away.
		for (int i = 0; i < remindAll.length; ++i) {
			temporaryRemindAll[i] = remindAll[i];
		}
		new AlertDialog.Builder(this).setTitle("个股信息定制设置").setMultiChoiceItems(stocksSettingData, remindAll, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				remindAll[which] = isChecked;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				getConfirm();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				cancelDialog();
			}
		}).show();
	}

	/** 确定 */
	public void getConfirm() {
		// Saves one preference per option. stocksSettingStr and remindAll must be at least as long
		// as stocksSettingData.
		for (int i = 0; i < stocksSettingData.length; ++i) {
			DataProvider.setEditor(getApplicationContext(), stocksSettingStr[i], remindAll[i]);
		}
	}

	/** 取消 */
	public void cancelDialog() {
		for (int i = 0; i < stocksSettingData.length; ++i) {
			remindAll[i] = temporaryRemindAll[i];
		}
	}

	public void setView() {
		// Each row map's keys bind in order to the view ids: read-state image, content text and
		// time.
		String[] stockSinglePageStr = { "info_image_state", "content", "date" };
		inEventAdapter = new InEventAdapter(this, listData, R.layout.mi_stock_singlepage_item, stockSinglePageStr, new int[] { R.id.info_isRead, R.id.mi_stock_singlepage_content, R.id.mi_stock_singlepage_time });
	}

	/** 设置listView要显示的数据 */
	public void setData() {
		// Category mode asks for one category (stockCode holds category ids here) across all
		// followed stock codes. Other modes ask for every "my" category against the one selected
		// stock. For example, categories [5, 7] with selected code B give catalogIdArray ["5",
		// "7"] and stockCodeArray ["B"].
		if (fromActivity == 1) {
			List<StocksForSbEntity> list = DataCache.getInstance().myStock;
			int size = list.size();
			stockCodeArray = new String[size];
			for (int i = 0; i < size; i++) {
				stockCodeArray[i] = list.get(i).getStockCode();
			}
			catalogIdArray = new String[] { stockCode[onClickId] };
		} else {
			List<CategoryEntity> categoryList = DataCache.getInstance().myCategoryIdList;
			int size = categoryList.size();
			catalogIdArray = new String[size];
			for (int i = 0; i < size; i++) {
				catalogIdArray[i] = String.valueOf(categoryList.get(i).getId());
			}
			stockCodeArray = new String[] { stockCode[onClickId] };
		}
		// A request goes out when stocks are followed or this is not a first-page load. A first
		// load with no followed stocks instead shows the empty list, sets receiverPd and opens the
		// prompt screen about one second later.
		if ((DataCache.getInstance().myStock != null && DataCache.getInstance().myStock.size() != 0) || type != DEFAULE) {
			getData();
			isAll = true;
		} else {
			listView.setAdapter(inEventAdapter);
			listView.setSelection(1);
			// From now on, pull-to-refresh and "more" go through receiverData, which asks for
			// catalogId alone with no stock codes.
			receiverPd = true;
			new sleepThread().start();
			progressBarLayout.setVisibility(View.GONE);
		}
		// Reset after every call, so only the request made straight after a pull-to-refresh sends
		// true.
		refresh = false;
	}

	/**
	 * 获取从网络请求过来的数据 如果调用 setData() 后会做判断然后执行getData()方法。
	 */
	public void getData() {
		MiStockSinglePageManager.getMiStockSinglePageManager().getMiStockSinglePageData(catalogIdArray, stockCodeArray, latestId, refresh, offset);
	}

	/**
	 * 获取从网络请求过来的数据 <br>
	 * 来把数据加到listData中<br>
	 * 0 为默认 <br>
	 * 1 为 加载为 更多事件<br>
	 * 2 为 刷新事件<br>
	 * 如果调用了 setData()方法，在最后就会调用 getData()方法（setData()方法没有返回值）。getData()就会执行到refreshData()方法
	 **/
	public void refreshData(LinkedList<HashMap<String, Object>> resultData) {
		// DEFAULE appends to a list that the listener has just cleared and reattaches the adapter.
		// MORE appends older rows at the end. REFRESH inserts newer rows at the head.
		switch (type) {
		case DEFAULE:
			// The first page also sets moreNumber, so getMore's rule (continue on zero or a full
			// batch) applies to the first page size too.
			moreNumber = resultData.size();
			showToast(moreNumber + "条数据");
			listData.addAll(resultData);
			infoIsRead();
			progressBarLayout.setVisibility(View.GONE);
			listView.setAdapter(inEventAdapter);
			listView.setSelection(1);
			refreshAndMore = true;
			reciverNewedInfo();
			if (listData != null) {
				saveCategoryAndMaxInformationID();
			}
			break;
		case MORE:
			moreNumber = resultData.size();
			listData.addAll(resultData);
			infoIsRead();
			inEventAdapter.notifyDataSetChanged();
			showToast(moreNumber + "条数据");
			restore(MORE);
			break;
		case REFRESH:
			refreshNumber = resultData.size();
			// Inserting at index 0 keeps the batch in its own order above the existing rows.
			listData.addAll(0, resultData);
			infoIsRead();
			inEventAdapter.notifyDataSetChanged();
			listView.setSelection(1);
			restore(REFRESH);
			reciverNewedInfo();
			if (listData != null) {
				saveCategoryAndMaxInformationID();
			}
			break;
		}
	}

	/** 保存 CategoryId 和 MaxInformationID */
	private void saveCategoryAndMaxInformationID() {
		// Non-stock modes record the first row's id as the newest for the single catalogId, in
		// both the cache map and preferences keyed by the catalog id. A catalogId of 0 is first
		// resolved from the category list at onClickId.
		if (fromActivity != 0) {
			HashMap<String, Object> everyData = listData.get(0);
			String lastestId = String.valueOf(everyData.get("id"));
			if (this.catalogId == 0) {
				this.catalogId = DataCache.getInstance().myCategoryIdList.get(onClickId).getId();
			}
			if (DataCache.getInstance().latstInfoId.containsKey(String.valueOf(this.catalogId))) {
				DataCache.getInstance().latstInfoId.remove(String.valueOf(this.catalogId));
			}
			DataCache.getInstance().latstInfoId.put(String.valueOf(this.catalogId), lastestId);
			DataProvider.setEditor(getApplicationContext(), String.valueOf(this.catalogId), lastestId);
		} else {
			// Stock mode walks every row and keeps, for each catalog, the largest id seen. A
			// catalog not yet in the map takes the row's id. For example, with "120" stored and
			// rows 130 then 125, the value becomes "130" and 125 is ignored. Ids must parse as
			// integers.
			Iterator<HashMap<String, Object>> it = listData.iterator();
			while (it.hasNext()) {
				// 结果
				HashMap<String, Object> everyData = it.next();
				// 最大id
				int infoId = Integer.parseInt(String.valueOf(everyData.get("id")));
				// catalogId
				String catalogId = String.valueOf(everyData.get("catalogId"));
				// 弹出窗口保存的最大id
				int catchinfoId = 0;
				if (DataCache.getInstance().latstInfoId.containsKey(String.valueOf(catalogId))) {
					catchinfoId = Integer.parseInt(DataCache.getInstance().latstInfoId.get(catalogId));
				} else {
					DataCache.getInstance().latstInfoId.put(String.valueOf(catalogId), String.valueOf(infoId));
					DataProvider.setEditor(getApplicationContext(), String.valueOf(catalogId), String.valueOf(infoId));
				}
				if (catchinfoId > 0 && (infoId > catchinfoId)) {
					DataCache.getInstance().latstInfoId.remove(String.valueOf(catalogId));
					DataCache.getInstance().latstInfoId.put(String.valueOf(catalogId), String.valueOf(infoId));
					DataProvider.setEditor(getApplicationContext(), String.valueOf(catalogId), String.valueOf(infoId));
				}
			}
		}
	}

	/** 当加载事件完成后执行此方法 */
	public void restore(int value) {
		// Ends the matching list-view animation. REFRESH_NOT_DATA reports zero new rows. Every
		// value, DEFAULE included, reopens refreshAndMore.
		switch (value) {
		case MORE:
			listView.moreDataloadComplete();
			break;
		case REFRESH:
			listView.endRefresh(getApplicationContext(), refreshNumber, Constant.TOAST_TOP_HEIGHT_FIFTY);
			break;
		case REFRESH_NOT_DATA:
			listView.endRefresh(getApplicationContext(), 0, Constant.TOAST_TOP_HEIGHT_FIFTY);
			break;
		}
		refreshAndMore = true;
	}

	/**
	 * 刷新：refreshAndMore 为 true 时请求新数据，否则结束刷新并提示稍后
	 */
	public void getRefresh() {
		// A pull while busy closes the refresh indicator with a zero count and asks the user to
		// wait.
		if (refreshAndMore) {
			refreshAndMore = false;
			type = REFRESH;
			getLatestId();
			setData();
		} else {
			restore(REFRESH_NOT_DATA);
			showToast(R.string.data_obtained_please_later);
		}
	}

	/**
	 * 更多：上次返回 0 或 15 条数据时继续请求，少于 15 条则提示没有更多数据
	 */
	public void getMore() {
		// Loading continues only when the last batch was empty or exactly
		// Constant.MORE_LOAD_NUMBER rows long. A shorter non-empty batch means the end was
		// reached. A full batch while a request is pending gives the "please wait" toast.
		if (refreshAndMore && (moreNumber == 0 || moreNumber == Constant.MORE_LOAD_NUMBER)) {
			refreshAndMore = false;
			listView.moreDataLoadStart();
			type = MORE;
			getLatestId();
			setData();
		} else if (moreNumber > 0 && moreNumber < Constant.MORE_LOAD_NUMBER) {
			showToast(R.string.no_more_data);
		} else {
			showToast(R.string.data_obtained_please_later);
		}
	}

	// 获取数据编号
	public void getLatestId() {
		// MORE pages backward from the last row's id with a negative offset. Refresh pages forward
		// from the first row's id with a positive offset. An empty list falls back to "0" and
		// leaves offset unchanged.
		if (listData != null && listData.size() > 0) {
			StringBuilder sb = new StringBuilder();
			if (type == MORE) {
				offset = Constant.NEGATIVE_NUMBER;
				sb.append(listData.get(listData.size() - 1).get("id"));
			} else {
				offset = Constant.POSITIVE_NUMBER;
				sb.append(listData.get(0).get("id"));
			}
			latestId = sb.toString();
		} else {
			latestId = DEFAULT_LATESTID;
		}
	}

	/** 跳转到提示界面 */
	public void promptStock() {
		// flag stops onStop from pushing content, and clearing isAll makes the "all" button reload
		// in place.
		flag = true;
		isAll = false;
		Intent intent = new Intent(this, MiPrompt.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	/**
	 * 增加已读未读状态（读1，未读0）缓存和保存数据库
	 */
	private synchronized void infoIsRead() {
		// The read-state cache holds at most 100 entries. It is re-sorted with ComparatorInfoState
		// before each row, and entry 0 is then treated as the smallest id. A null cache skips the
		// marking but still schedules the save.
		List<InfoState> list = DataCache.getInstance().infoStateList;
		ComparatorInfoState comparator = new ComparatorInfoState();
		if (list != null) {
			// 缓存中最大数量
			int max = 100;
			Iterator<HashMap<String, Object>> iterator = listData.iterator();
			while (iterator.hasNext()) {
				// 键值对
				HashMap<String, Object> map = iterator.next();
				// 排序
				Collections.sort(list, comparator);
				// id
				int id = Integer.valueOf(String.valueOf(map.get("id")));
				// 判断list中是否存在指定id
				boolean notExist = getListIdIsNotExist(id, list);
				// 缓存中最小 id
				int minId = 0;
				if (list.size() > 0) {
					minId = list.get(0).getId();
				}
				// New id with room: cached as read, but the row is not marked in this pass. Id
				// already cached, or cache full and id not above entry 0: the row gets logo
				// "read". Full and newer: entry 0 is evicted for it. For example, with 100 cached
				// and entry 0 at 40, row 35 is marked read, while a new row 90 replaces 40.
				if (list.size() < max && notExist) {
					// 当缓存中的数据小于100条并指定id不存在于list中，向缓存添加该条数据
					InfoState infoState = new InfoState();
					infoState.setId(id);
					infoState.setIsRead(1);
					list.add(infoState);
				} else if ((list.size() >= max && id <= minId) || !notExist) {
					// 缓存已满且指定 id 不大于缓存中最小 id，或指定 id 已存在于缓存中，则说明该 id 已读
					map.put("logo", "read");
				} else {
					list.remove(0);
					InfoState infoState = new InfoState();
					infoState.setId(id);
					infoState.setIsRead(1);
					list.add(infoState);
				}
			}
		}
		// Notification mode keeps the cache changes in memory only.
		if (fromActivity != 2 ) {
			new saveInfoThread().start();
		} 
	}

	/** 清空数据库的已读未读状态,并将缓存信息加入到sqlite库中 **/
	private synchronized void cleanDBInfoState() {
		// Deletes every stored state and then writes the whole cache. Both methods lock the
		// activity, so this write does not overlap the cache edits in infoIsRead.
		SQLiteProviderCommon.providerFactory(this).deleteInfoState();
		SQLiteProviderCommon.providerFactory(this).addInfoState(DataCache.getInstance().infoStateList);
	}

	/** 判断 list 中是否存在 id **/
	private boolean getListIdIsNotExist(Integer id, List<InfoState> list) {
		Iterator<InfoState> iterator = list.iterator();
		boolean notExist = true;
		while (iterator.hasNext()) {
			InfoState infoState = iterator.next();
			if (id == infoState.getId()) {
				notExist = false;
				break;
			}
		}
		return notExist;
	}

	/** 保存已读状态到数据库的线程 **/
	class saveInfoThread extends Thread {
		public void run() {
			try {
				cleanDBInfoState();
			} catch (Exception e) {
				Log.d("error", e.toString());
			}
			
		}
	}

	/** 清空无用数据 */
	public void clearData() {
		if (listData != null || listData.size() > 0) {
			listData.clear();
		}
	}

	/** 点击相关博客事件。 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu item id is the index into tpe's content list. Logo 2 opens the topic page, and
		// logo 3 opens the stock microblog page with onClickId -1 and that stock's code and name.
		int itemId = item.getItemId();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		List<SinglePageContentEntity> spceList = tpe.getSpce();

		for (int i = 0; i < spceList.size(); i++) {
			SinglePageContentEntity spce = spceList.get(i);
			if (itemId == i) {
				switch (spce.getContentLogo()) {
				case 2:
					intent.setClass(getApplicationContext(), MyhomeActivity.class);
					bundle.putString("topicName", spce.getContentText());
					bundle.putInt("logoRadio", Constant.LOGORADIO_MY_TOPICS);
					break;
				case 3:
					intent.setClass(getApplicationContext(), StockSinglePageActivity.class);
					bundle.putInt("onClickId", -1);
					bundle.putString("stockCode", spce.getStockCode());
					bundle.putString("stockName", spce.getStockName());
					break;
				}
				break;
			}
		}
		intent.putExtras(bundle);
		startActivity(intent);
		return super.onContextItemSelected(item);
	}

	/** 获取推送通知对应栏目的数据 */
	public void getNotificationData() {
		// A missing cached user is rebuilt from the stored userId and authkey. parseInt throws
		// when the stored id is empty or not numeric, and onCreateBody catches it.
		if (DataCache.getInstance().user == null) {
			getLocalUser();
		}
		// 用于存储用户的股票
		List<StocksForSbEntity> list = DataCache.getInstance().myStock;
		// All followed stock codes are sent with the single catalog from the bundle.
		int size = list.size();
		String[] st = new String[size];
		for (int i = 0; i < size; i++) {
			st[i] = list.get(i).getStockCode();
		}

		catalogIdArray = new String[] { String.valueOf(catalogId) };
		type = DEFAULE;
		List<CategoryEntity> myCategoryIdList = DataCache.getInstance().serviceList;
		Iterator<CategoryEntity> i = myCategoryIdList.iterator();
		while (i.hasNext()) {
			CategoryEntity ce = i.next();
			// The catalog's notification count is zeroed in the service list before the tab
			// screen's action is broadcast.
			if (Integer.valueOf(catalogIdArray[0]) == ce.getId()) {
				ce.setNotifactionSum(0);
			}
		}
		sendBroadcast(intentStock);
		refresh = false;
		MiStockSinglePageManager.getMiStockSinglePageManager().getMiStockSinglePageData(catalogIdArray, st, latestId, refresh, offset);
	}

	/** 获取用户 并加入缓存 */
	private void getLocalUser() {
		String userId = DataProvider.getSharedPreferences(getApplicationContext(), "userId", "");
		String authkey = DataProvider.getSharedPreferences(getApplicationContext(), "authkey", "");
		UserEntity ue = new UserEntity();
		ue.setId(Integer.parseInt(userId));
		ue.setAuthkey(authkey);
		DataCache.getInstance().user = ue;
	}

	/** 当当前界面收到新信息时,通知上面的界面 */
	private void reciverNewedInfo() {
		// Only category mode zeroes this catalog's count in the service list and broadcasts the
		// catalog id to the tab screen.
		if (fromActivity == 1) {
			Intent newInfo = new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity");
			Bundle bundle = new Bundle();
			bundle.putString("catalogId", catalogIdArray[0]);
			List<CategoryEntity> myCategoryIdList = DataCache.getInstance().serviceList;
			if (DataCache.getInstance().serviceList != null && DataCache.getInstance().serviceList.size() > 0) {
				Iterator<CategoryEntity> i = myCategoryIdList.iterator();
				while (i.hasNext()) {
					CategoryEntity ce = i.next();
					if (Integer.valueOf(catalogIdArray[0]) == ce.getId()) {
						ce.setNotifactionSum(0);
					}
				}
			}
			newInfo.putExtras(bundle);
			sendBroadcast(newInfo);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, so that case is logged here.
			unregisterReceiver(rmsp);
		} catch (RuntimeException e) {
			Log.d("error", e.toString());
		}

	}

	/** 获取接收广播：若自选股值存在就获取其中的股票编号；若不存在就不获取 */
	public void getReceiverData() {
		// 显示加载进度条
		progressBarLayout.setVisibility(View.VISIBLE);
		// Asks for catalogId alone with an empty stock-code array. It reuses the current latestId,
		// offset and refresh: the "all" button resets them first, but the broadcast receiver does
		// not.
		type = DEFAULE;
		String[] st = new String[0];
		catalogIdArray = new String[] { String.valueOf(catalogId) };
		MiStockSinglePageManager.getMiStockSinglePageManager().getMiStockSinglePageData(catalogIdArray, st, latestId, refresh, offset);
	}

	/** 接收广播 */
	public void receiverData() {
		// Same request as getReceiverData, but it leaves type and the progress bar alone, so the
		// caller's MORE or REFRESH type still controls how the result merges.
		String[] st = new String[0];
		catalogIdArray = new String[] { String.valueOf(catalogId) };
		MiStockSinglePageManager.getMiStockSinglePageManager().getMiStockSinglePageData(catalogIdArray, st, latestId, refresh, offset);
	}

	/** 广播接收器 */
	class ReceiverMiStockSinglePage extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quarizo.microinfo.microinfo.MiStockSinglePageActivity".equals(action)) {
				getReceiverData();
			}
		}
	}

	/** 网络请求数据监听事件 */
	class GetListDataListener implements MiStockSinglePageManager.GetDataCompleteListener {

		@Override
		public void getListData(LinkedList<HashMap<String, Object>> listData) {

			// A non-empty batch re-arms the prompt. Page-one loads drop the old rows before
			// merging.
			if (listData != null && listData.size() > 0) {
				miPrompt = true;
				if (type == DEFAULE) {
					clearData();
				}
				refreshData(listData);
			} else {
				// 初始化数据null或无更多数据
				switch (type) {
				case DEFAULE:
					progressBarLayout.setVisibility(View.GONE);
					if (fromActivity == 0) {
						showToast("您关注的栏目中没有该股票的股讯");
					}
					break;
				case REFRESH:
					type = REFRESH_NOT_DATA;
					break;
				}
				// 还原数据
				restore(type);
				// The prompt opens only for an empty first page in category mode, outside
				// notification launches, while isAll is set and not yet prompted. Setting type to
				// MORE keeps it from firing again until type goes back to DEFAULE.
				if (type == DEFAULE && fromActivity == 1 && miPrompt && !isNotifaction && isAll) {
					miPrompt = false;
					type = MORE;
					promptStock();
				}
			}

		}
	}

	class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Once the empty-stock path has been taken, more-loading asks only for the single
			// catalog. Otherwise getMore applies the batch-size rules.
			if (receiverPd && refreshAndMore) {
				refreshAndMore = false;
				listView.moreDataLoadStart();
				type = MORE;
				getLatestId();
				// 当接收广播没有请求到数据的时候，点击更多事件 MORE,减少不必要的数据请求
				receiverData();
			} else {
				getMore();
			}
		}
	}

	/** 下拉刷新事件 */
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// The else path flags the next request as a refresh and then re-checks read states of
			// the rows already shown.
			if (receiverPd && refreshAndMore) {
				refreshAndMore = false;
				type = REFRESH;
				getLatestId();
				receiverData();
			} else {
				refresh = true;
				getRefresh();
				infoIsRead();
				inEventAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 提示界面 */
	class StockHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// sh is built along with the activity object, so it handles messages on that thread's
			// looper. It opens the prompt screen with type 1.
			Intent intent = new Intent(MiStockSinglePageActivity.this, MiPrompt.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	private StockHandler sh = new StockHandler();

	/** 停顿一秒用于提示界面显示 */
	class sleepThread extends Thread {
		public void run() {
			try {
				// The one-second pause delays the prompt after the empty list has been shown.
				sleep(1000);
				sh.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		try {
			/**
			 * 回到自选股，需要更新选中的最新微讯数据
			 */
			if (fromActivity == 1 && !flag) {
				Map<String, Object> map = null;
				if (listData != null && listData.size() > 0) {
					map = listData.get(0);
				}

				if (map != null) {
					String content = (String) map.get("content");
					Intent intent = new Intent();
					String catalogId = null;
					if (catalogIdArray != null && catalogIdArray.length != 0) {
						catalogId = catalogIdArray[0];
					}
					Iterator<CategoryEntity> i = DataCache.getInstance().myCategoryIdList.iterator();
					while (i.hasNext()) {
						CategoryEntity ce = i.next();
						if (ce.getId() == Integer.valueOf(catalogId)) {
							ce.setLatestInfo(content);
						}
					}
					intent.setAction("MYCATEGORYS_REFRESH");
					sendBroadcast(intent);
				}
			}
			super.onStop();
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		
	}
}
