/*
 * Downloads an update package to a fixed file on external storage in a background thread, while a
 * horizontal progress dialog shows percent done, then hands the file to the package installer. The
 * thread reports through the UpdateHandler messages DOWN_UPDATE, DOWN_OVER and DOWN_FAIL. The
 * handler updates or dismisses the dialog, and on failure it shows a toast and calls
 * continueLogin. Subclasses supply the address through apkUrl and the resume step through
 * continueLogin, and the protected constructor lets them delay the download.
 */
package com.quarizo.microinfo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarizo.microinfo.microinfo.appview.activity.MiLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 资讯登录页的版本更新：创建即下载 vUrl 的安装包（显示进度）并启动安装；
 * 取消或下载失败则向 MiLoginActivity 发送消息 0，继续登录（微博登录页的 AutoUpdate 同样下载）
 */
public class MiAutoUpdate {
	private final int DOWN_UPDATE = 1;
	private final int DOWN_OVER = 2;
	private final int DOWN_FAIL = 3;
	protected Context mContext;
	private String vUrl;
	private ProgressDialog progressDialog;
	/**
	 * The same file name is used every time, so each download overwrites the previous one.
	 */
	private File apkFile = new File(Environment.getExternalStorageDirectory(), "microinfo.apk");
	/**
	 * Written by the cancel button on the UI thread and read by the download thread, hence
	 * volatile. Nothing resets it, so after a cancel this object never shows progress or installs
	 * again.
	 */
	private volatile boolean interceptFlag = false;// 取消下载
	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates this object. That must be the UI thread, since the handler touches the dialog.
	 */
	private UpdateHandler updateHandler = new UpdateHandler();

	public MiAutoUpdate(Activity activity, String vUrl) {
		mContext = activity;
		this.vUrl = vUrl;
		downloadApk();
	}

	protected MiAutoUpdate(Context context) {
		mContext = context;
	}

	/**
	 * 安装包地址（在下载线程中取得）
	 */
	protected String apkUrl() throws Exception {
		return vUrl;
	}

	/**
	 * 显示下载进度并在后台下载
	 */
	protected void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("程序更新");
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
						continueLogin();
					}
				});
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl()).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					long count = 0;
					int numread;
					while (!interceptFlag && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Sent only when the size is known, because getContentLength returns
							// -1 otherwise. count is a long so count * 100 cannot overflow; for
							// example, 1,024,000 of 2,048,000 bytes gives 50.
							updateHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100 / length), 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
					// Also sent after a cancel, but the handler drops it because interceptFlag is
					// set.
					updateHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					e.printStackTrace();
					updateHandler.sendEmptyMessage(DOWN_FAIL);
				}
			}
		}).start();
	}

	/**
	 * 启动安装
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the install start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 继续登录
	 */
	protected void continueLogin() {
		((MiLoginActivity) mContext).mauh.sendEmptyMessage(0);
	}

	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 已取消的下载不再处理
			if (interceptFlag) {
				return;
			}
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				try {
					installApk();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "安装失败", Toast.LENGTH_SHORT).show();
					continueLogin();
				}
				break;
			case DOWN_FAIL:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				continueLogin();
				break;
			}
		}
	}
}
