package com.quarizo.microinfo.microblog.appview.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.protocol.ProtocolCommon;

/**
 * 消息服务
 */
public class MsgService extends Service {

	private static final String TAG = "MsgService";
	private MsgBinder mBinder = new MsgBinder();
	public static final int MSG_HOME = 0;
	public static final int MSG_ATME = 1;
	public static final int MSG_COMMENT = 2;
	public static final int MSG_LETTER = 3;
	public static final int MSG_FUNS = 4;

	private Intent intentBroudcast = new Intent("com.quarizo.microinfo.R.sysMsgNotity");
	private volatile boolean running = true;

	public class MsgBinder extends Binder {
		MsgService getService() {
			return MsgService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 服务onCreate调用，启动轮询系统消息的线程
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Each pass stores the fetched messages in DataCache before broadcasting, so receivers of
		// the broadcast read the new value. The pause between passes is possServiceTime
		// milliseconds; the loop ends once the service is destroyed.
		new Thread() {
			public void run() {
				while (running) {
					try {
						DataCache.getInstance().userMsgs=ProtocolCommon.getInstance().getSysMsg();					
						sendBroadcast(intentBroudcast);
						sleep(DataCache.getInstance().possServiceTime);
						Log.d(TAG, "Run Thread");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}
}
