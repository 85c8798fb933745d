/*
 * Login screen. On body creation it hides the progress bar and, if the network is up, asks
 * MiLoginManager for login data keyed by the device id; otherwise it shows a network error. The
 * manager reports back in two ways. The registered listener opens MiTabStyleActivity. Messages
 * sent to mauh can start a second request for user data, show the progress bar or show a timeout
 * toast.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.microinfo.manager.MiLoginManager;
import com.quarizo.microinfo.utils.Utils;

/**
 * 用户登录
 * 登录过程：若连接网络成功，请求服务器获取用户数据；
 * 否则提示网络错误
 */
public class MiLoginActivity extends BaseActivity {
	
	private ProgressBar progressBar;
	public MiAutoUpdateHandler mauh = new MiAutoUpdateHandler();

	public MiLoginActivity() {
		setLayoutResID(R.layout.mi_login);
		setTitleFlag(false);
	}

	@Override
	public void initView() {
		progressBar = (ProgressBar) findViewById(R.id.mi_login_ProgressBar);
	}

	@Override
	public void initListener() {
		MiLoginManager.getMiLoginManager().setMiLoginListener(new MiLoginListenerRealize());
	}

	class MiLoginListenerRealize implements MiLoginManager.MiLoginListener {
		@Override
		public void login() {
			loginSkip();
		}
	}

	@Override
	public void onCreateBody() {
		progressBar.setVisibility(View.GONE);
		registerLogin();// 注册登录
	}

	private void registerLogin() {
		if (Utils.hasInternet(getApplicationContext())) {
			MiLoginManager.getMiLoginManager().getLoginData(getUniqueIdentification(), this);//请求服务器用户数据
		} else {
			Utils.alertNetError(this);
		}
	}

	/**
	 * 获取机器唯一标识
	 * 
	 * @return
	 */
	public String getUniqueIdentification() {
		// getDeviceId needs the phone-state permission and can return null on devices without
		// telephony.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String myImeiId = tm.getDeviceId();
		return myImeiId;
	}

	/**
	 * 登录成功跳转
	 *
	 */
	private void loginSkip() {
		Intent intent = new Intent(MiLoginActivity.this, MiTabStyleActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so pressing back on the tab screen does not return
		// here.
		finish();
	}

	/**
	 * 确认联网登录
	 * 
	 */
	private void cancelUpdateLanding() {
		if (Utils.hasInternet(getApplicationContext())) {
			// 获取登录认证数据
			MiLoginManager.getMiLoginManager().getLoginUserData(getUniqueIdentification(), this);
		} else {
			Utils.alertNetError(this);
		}
	}

	// *************************内部类******************************//
	/** 消息处理 **/
	public class MiAutoUpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 starts a separate request, getLoginUserData, again only when online; code 2
			// and any unknown code fall to default and are ignored.
			case 0: // 访问登录页验证数据
				cancelUpdateLanding();
				break;
			case 1: // 注册用户
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "服务器连接超时!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

}
