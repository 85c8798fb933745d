/*
 * Polls in the background for new items in the user's categories and shows one status-bar
 * notification per category that has any. The thread started in onCreate waits one minute, then
 * each pass checks the auto-remind setting and connectivity. It loads the user from preferences
 * when DataCache has none, builds code and id arrays from the cached lists, and asks the server
 * for per-category counts. All data is shared through the DataCache singleton. Binding returns
 * MicroinfoBinder, which hands back this service instance.
 */
package com.quarizo.microinfo.microinfo.appview.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microinfo.appview.activity.MiStockSinglePageActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MicroinfoService extends Service {
	private NotificationManager notificationManager;
	/**
	 * Broadcast after each pass that produced counts; it carries only this action string.
	 */
	private Intent intentStock = new Intent(
			"com.quarizo.microinfo.microinfo.MiTabStyleActivity");
	private MicroinfoBinder microinfoBinder = new MicroinfoBinder();
	/**
	 * Written by the polling thread on each pass with the outcome of initializeData.
	 */
	private boolean result = true;
	List<StocksForSbEntity> myStock = new ArrayList<StocksForSbEntity>();
	List<CategoryEntity> myCategoryIdList = new ArrayList<CategoryEntity>();
	private String[] stockCodeArray;// 存放股票代码
	private String[] catalogIdArray;// 存放栏目id值

	@Override
	public IBinder onBind(Intent intent) {

		return microinfoBinder;
	}

	/**
	 * Makes only the first pass of the polling thread wait an extra minute; the thread clears it
	 * after that wait.
	 */
	private boolean isFrist = true;

	/** Set in onDestroy; the polling thread then ends instead of starting another pass. */
	private volatile boolean destroyed = false;

	@Override
	public void onCreate() {

		super.onCreate();
		// This loop runs until the service is destroyed. An exception is printed, then the pass
		// waits as long as a finished one before the loop goes on.
		new Thread() {
			@Override
			public void run() {
				// destroyed is read only between passes, so after onDestroy the thread can still
				// sleep up to possServiceTime before it exits.
				while (!destroyed) {
					try {
						if (isFrist) {
							sleep(1000 * 60);
							isFrist = false;
						}
						if (Utils.getAutoRemind(getApplicationContext())) {
							if (Utils.hasInternet(getApplicationContext())) {
								// getLocalUser also fills the cached category list, stocks and
								// latest ids, which the steps below read.
								if (DataCache.getInstance().user == null) {
									getLocalUser();
								}
								result = initializeData(myStock,
										myCategoryIdList);// 获取雪球数和我的栏目ID组
								if (result) {
									getMyCategoryParameter();
								}
							}
						}
						Log.d("PGK_LOG", "MicroinfoService已启动");
						// Interval in milliseconds, taken from DataCache;
						// MiSettingInformationManager.getInterval sets it from the saved setting.
						sleep(DataCache.getInstance().possServiceTime);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							sleep(DataCache.getInstance().possServiceTime);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * @param myStock
	 *            雪球list集合
	 * @param myCategoryIdList
	 *            我的栏目list集合
	 * @return false 缓存里面的数据为null, true缓存数据不为null 能够正常获取栏目信息
	 */
	private boolean initializeData(List<StocksForSbEntity> myStock,
			List<CategoryEntity> myCategoryIdList) {
		// The arrays are rebuilt only from non-empty cached lists, so an empty or null list keeps
		// the arrays of an earlier pass. The method returns false until both lists have been
		// non-empty at least once.
		boolean executeThread = true;

		if (DataCache.getInstance().myStock != null
				&& DataCache.getInstance().myStock.size() > 0) {
			setMyStockData(DataCache.getInstance().myStock);
		}
		if (DataCache.getInstance().myCategoryIdList != null
				&& DataCache.getInstance().myCategoryIdList.size() > 0) {
			setMyCategoryIdListData(DataCache.getInstance().myCategoryIdList);
		}

		if (this.stockCodeArray == null) {// 雪球数为null的时候默认为false
			executeThread = false;
		}
		if (this.catalogIdArray == null) {
			executeThread = false;
		}
		return executeThread;
	}

	public void setMyStockData(List<StocksForSbEntity> myStock) {
		int i = 0;
		// The array is replaced, not refilled; for stock codes 600000 and 1 it becomes {"600000",
		// "1"}.
		stockCodeArray = new String[myStock.size()];
		for (StocksForSbEntity sfe : myStock) {
			stockCodeArray[i++] = String.valueOf(sfe.getStockCode());
		}
	}

	public void setMyCategoryIdListData(List<CategoryEntity> myCategoryIdList) {
		int i = 0;
		// Same as setMyStockData, keyed by category id: ids 5 and 9 give {"5", "9"}.
		catalogIdArray = new String[myCategoryIdList.size()];
		for (CategoryEntity ce : myCategoryIdList) {
			catalogIdArray[i++] = String.valueOf(ce.getId());
		}
	}

	/**
	 * 从新的json文件中获取更新数目
	 */
	private void getMyCategoryParameter() {
		// The result is stored in DataCache.serviceList, so other code sees the newest counts even
		// when the list is empty.
		DataCache.getInstance().serviceList = ProtocolCommon
				.getInstance()
				.getNewsCategorys(DataCache.getInstance().latstInfoId,
						stockCodeArray);
		if (DataCache.getInstance().serviceList != null
				&& DataCache.getInstance().serviceList.size() > 0) {
			setShowNotificationParameter(DataCache.getInstance().serviceList);
			// Sent only when at least one category came back.
			sendBroadcast(intentStock);
		}
	}

	/**
	 * 设置相应参数注册通知栏服务
	 * 
	 * @param serviceList
	 *            设置相应参数
	 */
	public void setShowNotificationParameter(List<CategoryEntity> serviceList) {
		for (CategoryEntity ce : serviceList) {
			// Categories with a zero or negative count get no notification. A title "A" with 3
			// gives the text "A3条".
			int num = ce.getNotifactionSum();
			if (num > 0) {
				StringBuilder sb = new StringBuilder(ce.getTitle());
				sb.append(num);
				sb.append("条");
				// The category id is used as the notification id, so a later count for the same
				// category replaces its earlier notification.
				showNotification(ce.getTitle(), ce.getTitle(), sb.toString(),
						num, ce.getId());
			}
		}
	}

	public void showNotification(String tickertext, String contentTitle,
			String content, int num, int notification_id) {
		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(
				com.quarizo.microinfo.R.drawable.mi_title_notification,
				tickertext, System.currentTimeMillis());

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.mi_notification);

		contentView.setImageViewResource(
				com.quarizo.microinfo.R.id.mi_notification_image,
				com.quarizo.microinfo.R.drawable.mi_notification);
		contentView.setTextViewText(
				com.quarizo.microinfo.R.id.mi_notification_text, contentTitle);
		contentView.setTextViewText(
				com.quarizo.microinfo.R.id.mi_notification_text_particular,
				content);

		notification.contentView = contentView;

		notification.number = num;

		// The notification is removed once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (Utils.getVibrator(getApplicationContext())) {
			// Vibration is added only when the user's setting allows it; otherwise no defaults are
			// set.
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		if (Utils.getAuto(getApplicationContext())) {

			notification.sound = Uri.withAppendedPath(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		}

		Intent notificationIntent = new Intent(this,
				MiStockSinglePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("catalogId", notification_id);
		// onClickId ends as the position of the category in the cached list: for ids [5, 9, 12]
		// and notification_id 9 it is 1. An id not in the list gives the list size.
		int onClickId = 0;
		for (CategoryEntity ce : DataCache.getInstance().myCategoryIdList) {
			if (notification_id == ce.getId()) {
				break;
			}
			onClickId++;
		}
		bundle.putInt("onClickId", onClickId);
		bundle.putString("catalogTitle", contentTitle);
		bundle.putString("from", "MiMyCategorysActivity");
		bundle.putBoolean("isNotifaction", true);
		notificationIntent.putExtras(bundle);// 用Bundle携带数据
		// A distinct action makes each Intent unequal for PendingIntent matching. Without it,
		// request code 0 and FLAG_UPDATE_CURRENT would reuse one PendingIntent, and older
		// notifications would open with the newest extras.
		notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		notificationManager.notify(notification_id, notification);

	}

	/**
	 * 从本地获取用户信息
	 */
	public void getLocalUser() {
		String userId = DataProvider.getSharedPreferences(
				getApplicationContext(), "userId", "");
		String authkey = DataProvider.getSharedPreferences(
				getApplicationContext(), "authkey", "");
		UserEntity ue = new UserEntity();
		// A stored id that is not a decimal integer makes parseInt throw; the polling loop catches
		// it and waits a full interval.
		ue.setId(Integer.parseInt(userId));
		ue.setAuthkey(authkey);
		DataCache.getInstance().user = ue;
		thisLocalitySucceed();
	}

	//本地线程获取信息成功
	private void thisLocalitySucceed() {

		// Runs first because it fills DataCache.myCategoryIdList, which getLatestId reads.
		getUserInfo();

		getLatestId();

		getInfoStateList();

	}

	private void getInfoStateList() {
		DataCache.getInstance().infoStateList = SQLiteProviderCommon
				.providerFactory(getApplicationContext()).getInfoStateList();
	}

	private void getLatestId() {
		List<CategoryEntity> myCategoryIdList = DataCache.getInstance().myCategoryIdList;
		if (myCategoryIdList != null && myCategoryIdList.size() > 0) {
			for (CategoryEntity ce : myCategoryIdList) {
				String latestId = DataProvider.getSharedPreferences(
						getApplicationContext(), String.valueOf(ce.getId()),
						"0");
				// A category whose saved value is "del" gets no entry; otherwise the saved id, or
				// "0" when none is stored, is keyed by the category id.
				if(latestId!=null&&!latestId.equals("del")){
					DataCache.getInstance().latstInfoId.put(String.valueOf(ce.getId()),
						latestId);
				}
				
			}
		}
	}

	private void getStockData() {
		DataCache.getInstance().myStock = ProtocolCommon.getInstance()
				.myAttentionStock(String.valueOf(DataCache.getInstance().user.getId()));
	}

	private void getCategoryData() {
		DataCache.getInstance().myCategoryIdList = ProtocolCommon
				.getInstance().getMyCategorys();
	}

	private void getUserInfo() {
		List<ArrayList<Object>> list = ProtocolCommon.getInstance()
				.addUserInfo(String.valueOf(DataCache.getInstance().user.getId()));
		// The server reply must hold exactly three lists: categories, followed stocks and strands
		// shops, in that order.
		if (list != null && list.size() == 3) {
			DataCache.getInstance().myCategoryIdList = (List<CategoryEntity>) (List) list
					.get(0);
			DataCache.getInstance().myStock = (List<StocksForSbEntity>) (List) list
					.get(1);
			DataCache.getInstance().strandsShopList = (List<StrandsShopEntity>) (List) list
					.get(2);
		} else {
			// This runs on the polling thread, so the Toast is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "服务器连接超时!",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Lets in-process clients reach this service object after binding.
	 */
	public class MicroinfoBinder extends Binder {
		MicroinfoService getService() {
			return MicroinfoService.this;
		}
	}
}
