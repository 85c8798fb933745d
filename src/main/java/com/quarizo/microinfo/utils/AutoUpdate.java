/*
 * Update prompt for the login screen, built on MiAutoUpdate. The protected constructor starts
 * nothing and check shows the dialog. Its buttons lead either to the inherited download or
 * straight to continueLogin. mContext must be a LoginActivity, because check and continueLogin
 * cast it.
 */
package com.quarizo.microinfo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.quarizo.microinfo.microblog.appview.activity.LoginActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

/**
 * 微博登录页的版本更新：提示新版本，确定则下载安装包并启动安装（同 MiAutoUpdate）；
 * 取消或下载失败则通知 LoginActivity 继续登录流程（CTRL_FLOW，arg2=1 提示建议更新）
 */
public class AutoUpdate extends MiAutoUpdate {

	public AutoUpdate(Context context) {
		super(context);
	}

	/**
	 * 提示更新
	 */
	public void check() {
		// Not cancelable, so the user must pick one of the two buttons.
		new AlertDialog.Builder(mContext)
				.setTitle("程序更新")
				.setMessage("发现新版本" + ((LoginActivity) mContext).VName + ",\n是否更新?")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						continueLogin();
					}
				}).show();
	}

	/**
	 * 安装包地址取自版本文件的 VUrl
	 */
	@Override
	protected String apkUrl() throws Exception {
		// Called on the download thread. If reading the version fails, the exception ends the
		// download as a failure and login continues.
		return ProtocolCommon.getInstance().getVersion().getString("VUrl");
	}

	/**
	 * 继续登录流程
	 */
	@Override
	protected void continueLogin() {
		LoginActivity loginActivity = (LoginActivity) mContext;
		Message msg = loginActivity.lopHandler.obtainMessage();
		msg.arg1 = loginActivity.CTRL_FLOW;
		msg.arg2 = 1;
		loginActivity.lopHandler.sendMessage(msg);
	}
}
