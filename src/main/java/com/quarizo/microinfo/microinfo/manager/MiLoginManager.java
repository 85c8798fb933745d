/*
 * Runs the login sequence and fills DataCache before notifying a listener. getLoginData clears the
 * cache and compares the server's version with the installed one, and may show an update dialog.
 * landingOperation then logs in over the network when no user id is stored, or builds the user
 * from saved preferences. Both worker threads fill the cache through threadSucced and post to
 * MiLoginHandler, which calls the listener on success or retries after thirty seconds on failure.
 * mContext must be a MiLoginActivity, whose mauh handler is sent messages 1 and 3.
 */
package com.quarizo.microinfo.microinfo.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.dataprovider.SQLiteProviderCommon;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.activity.SettingActivity;
import com.quarizo.microinfo.microinfo.appview.activity.MiLoginActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.MiAutoUpdate;
import com.quarizo.microinfo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MiLoginManager {
	private ExecutorService executorService = Executors.newCachedThreadPool();

	private final String USERID = "userId";
	private final String AUTHKEY = "authkey";
	private final int CASE_THREAD_FAIL = 0;
	private final int CASE_THREAD_SUCCEED = 1;
	/**
	 * Created during class initialisation. The Handler built in the constructor binds to the
	 * Looper of that thread, so the class must first be touched from a thread that has one, such
	 * as the main thread.
	 */
	private static final MiLoginManager mlm = new MiLoginManager();
	/**
	 * Filled by landingOperation; LocalityThread parses it later.
	 */
	private String userId = null;
	private String id;
	private Context mContext;
	private MiLoginHandler mlh;
	private MiLoginListener miLoginListener;

	private MiLoginManager() {

		mlh = new MiLoginHandler();
	}

	public static MiLoginManager getMiLoginManager() {

		return mlm;
	}

	public void getLoginData(String id, Context context) {
		this.id = id;
		mContext = context;
		// Clearing here means every cached list is reloaded by the login threads.
		DataCache.getInstance().clear();   
		getVersion();

	}

	public void getLoginUserData(String id, Context context) {

		this.id = id;
		mContext = context;
		landingOperation();

	}

	private void landingOperation() {
		((MiLoginActivity) mContext).mauh.sendEmptyMessage(1);
		userId = DataProvider.getSharedPreferences(mContext, USERID,
				"unregistered");
		// "unregistered" is the default returned when no id was ever saved, so only a first login
		// goes to the server.
		if ("unregistered".equals(userId)) {
			executorService.execute(new MiLoginThread());
		} else {
			executorService.execute(new LocalityThread());
		}

	}

	private void getVersion() {
		// VCode stays 0 when no version JSON came back or getInt failed, and 0 skips the update
		// check.
		int VCode = 0;
		String VUrl = null;
		String VName = null;
		JSONObject versionJSON = ProtocolCommon.getInstance().getVersion();
		if (versionJSON != null) {
			try {
				VCode = versionJSON.getInt("VCode");
				VName = versionJSON.getString("VName");
				VUrl = versionJSON.getString("VUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		areUpDate(VCode, VName, VUrl);

	}

	private void areUpDate(int VCode, String VName, String VUrl) {

		if (VCode == 0) {

			landingOperation();

		} else {
			PackageInfo packageInfo;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);

				int versionCode = packageInfo.versionCode;
				String versionName = packageInfo.versionName;

				// Example: installed versionCode 5 and server VCode 7 prompt for an update; 7 or
				// higher goes straight on to login.
				if (versionCode < VCode) {
					promptDialogBox(versionName, VName, VUrl);
				} else {
					landingOperation();

				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	private void promptDialogBox(String versionName, String VName,
			final String VUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("程序更新");
		builder.setMessage("" + "当前版本为" + versionName + ",\n是否更新到" + VName
				+ "版本!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing to update starts the download and does not continue to login.
				programUpdates(VUrl);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling continues to login only when a connection is available; otherwise it
				// only shows a prompt.
				if (Utils.hasInternet(mContext)) {
					landingOperation();

				} else {
					Toast.makeText(mContext, R.string.mi_login_prompt,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		builder.create().show();
	}

	private void programUpdates(String VUrl) {
		new MiAutoUpdate((Activity) mContext, VUrl);
	}

	class LocalityThread extends Thread {

		@Override
		public void run() {
			UserEntity ue = new UserEntity();
			// Uses the id read in landingOperation, which is not "unregistered" on this path.
			ue.setId(Integer.valueOf(userId));
			String authkey = DataProvider.getSharedPreferences(mContext,
					AUTHKEY, "unregistered");
			ue.setAuthkey(authkey);
			setUserData(ue);
			threadSucced();
			mlh.sendEmptyMessage(CASE_THREAD_SUCCEED);//本地线程获取信息成功
		}
	}

	public void setUserData(UserEntity ue) {
		DataCache.getInstance().user = ue;
	}

	private void threadSucced() {

		// Tables are created before getInfoStateList reads from them, and getUserInfo runs before
		// getLatestId because it fills the category list.
		SQLiteProviderCommon.providerFactory(mContext).createAllTable();

		getUserInfo();

		getLatestId();

		getInfoStateList();

		// The settings that getLoginData's clear dropped, read back as LoginActivity does.
		SettingActivity.readSettings(mContext);
	}

	private void getUserInfo() {

		List<ArrayList<Object>> list = ProtocolCommon.getInstance()
				.addUserInfo(String.valueOf(DataCache.getInstance().user.getId()));
		// Same three-list reply as in MicroinfoService. On any other reply only message 3 is sent,
		// and threadSucced carries on with the lists it has.
		if (list != null && list.size() == 3) {
			DataCache.getInstance().myCategoryIdList = (List<CategoryEntity>) (List) list
					.get(0);
			DataCache.getInstance().myStock = (List<StocksForSbEntity>) (List) list
					.get(1);
			DataCache.getInstance().strandsShopList = (List<StrandsShopEntity>) (List) list
					.get(2);
		} else {
			((MiLoginActivity) mContext).mauh.sendEmptyMessage(3);
		}
	}

	private void getInfoStateList() {
		DataCache.getInstance().infoStateList = SQLiteProviderCommon
				.providerFactory(mContext).getInfoStateList();
	}

	private void getLatestId() {
		List<CategoryEntity> myCategoryIdList = DataCache.getInstance().myCategoryIdList;
		if (myCategoryIdList != null && myCategoryIdList.size() > 0) {
			for (CategoryEntity ce : myCategoryIdList) {
				String latestId = DataProvider.getSharedPreferences(mContext,
						String.valueOf(ce.getId()), "0");
				// "del" entries are skipped; others map the category id to the saved id,
				// defaulting to "0".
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
		if (DataCache.getInstance().myStock != null
				&& DataCache.getInstance().myStock.size() > 0) {
			SQLiteProviderCommon.providerFactory(mContext).addStockEntity(
					DataCache.getInstance().myStock);
		}
	}

	private void getCategoryData() {
		DataCache.getInstance().myCategoryIdList = ProtocolCommon
				.getInstance().getMyCategorys();
		if (DataCache.getInstance().myCategoryIdList != null
				&& DataCache.getInstance().myCategoryIdList.size() > 0) {
			SQLiteProviderCommon.providerFactory(mContext).addCotegoryEntity(
					DataCache.getInstance().myCategoryIdList);
		}

	}

	class MiLoginThread extends Thread {

		@Override
		public void run() {
			UserEntity ue = ProtocolCommon.getInstance().miLogin(id);
			if (ue == null) {
				mlh.sendEmptyMessage(CASE_THREAD_FAIL);
			} else {
				// Saving the id and authkey makes the next landingOperation take the local path.
				DataProvider.setEditor(mContext, USERID,
						String.valueOf(ue.getId()));
				DataProvider.setEditor(mContext, AUTHKEY, ue.getAuthkey());
				setUserData(ue);
				threadSucced();
				mlh.sendEmptyMessage(CASE_THREAD_SUCCEED);
			}
		}
	}

	class MiLoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CASE_THREAD_SUCCEED:
				login();
				break;
			// Each failure queues another delayed attempt, so retries repeat every thirty seconds
			// while miLogin returns null.
			case CASE_THREAD_FAIL:
				Toast.makeText(mContext, R.string.mi_network_connect,
						Toast.LENGTH_LONG).show();
				executorService.execute(new SleepThread());
				break;
			}

		}

	}

	class SleepThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits on a pool thread, so neither the handler nor the UI is blocked.
				sleep(1000 * 30);
				executorService.execute(new MiLoginThread());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setMiLoginListener(MiLoginListener miLoginListener) {
		this.miLoginListener = miLoginListener;
	}

	public interface MiLoginListener {
		void login();
	}

	public void login() {
		// Without a registered listener a successful login does nothing further.
		if (miLoginListener != null) {
			miLoginListener.login();
		}
	}
}
