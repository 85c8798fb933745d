/*
 * Screen shown after registration that lets the user open their mailbox, resend the confirmation
 * email and load a verification-code image. Registration data arrives in intent extras read by
 * initView, and if those extras report the email was not sent, a send starts at once. Network work
 * runs on plain background threads that post a Message to one of two Handlers, which then update
 * the views. Boolean fields shared by those threads and the click listeners gate repeat actions: a
 * pending send, a 60-second resend cooldown and an in-flight code fetch.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱验证界面
 */
public class MailAuthActivity extends BaseActivity {
	private TextView loginMail;// 邮箱链接按钮
	private TextView sentAgain;// 重新发送邮件
	private LinearLayout layoutCode;// 验证码区域
	private EditText editCode;// 验证码输入框
	private ImageView imageCode;// 验证码图片
	private TextView sendButton;// 发送按钮
	/**
	 * False while a code image request is in flight; the image handler sets it back to true after
	 * every result, so clicks on the code area start at most one fetch at a time.
	 */
	private boolean changeVerificationCode = false;// 是否更换验证码
	/**
	 * True when a resend may start; cleared when a send begins, and set again by the send handler
	 * on failure or by getTimer on success.
	 */
	private boolean sendAgainEmail = true;// 重新发送邮件
	private Bitmap verificationCodeImage;// 验证码图片
	/**
	 * Both handlers are built while the activity is constructed, so their messages are handled on
	 * the thread that created it, normally the UI thread.
	 */
	private VerificationCodeImageHandler vcih = new VerificationCodeImageHandler();// 验证码图片Handler
	private SendAgainEmailHandler saeh = new SendAgainEmailHandler();// 发送再次发送邮件Handler

	private Bundle registerBundle;// 注册传入数据
	/**
	 * Compared with the statusCode of the send request; any other value, including the 0 used when
	 * no answer could be read, counts as a failure.
	 */
	private final int SUCCEED = 200;// 数据错误码处理
	private String uid = null;// 用户id
	private String email = null;// 邮箱
	private String password = null;// 密码

	public MailAuthActivity() {
		setLayoutResID(R.layout.mail_auth);
	}

	@Override
	public void initListener() {
		// 登录邮箱
		loginMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the mailbox is blocked while a confirmation email is still being sent;
				// the email from the registration extras is handed to BrowserActivity.
				if (!isSendMailIng) {
					Intent browserIntent = new Intent(getApplicationContext(),
							BrowserActivity.class);
					Bundle browserBundle = new Bundle();
					browserBundle.putString("email", email);
					browserIntent.putExtras(browserBundle);
					startActivity(browserIntent);
				}

			}
		});
		// 再次获取邮件
		sentAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A resend needs both the cooldown to be over and no send pending; the else
				// branches pick which toast explains the refusal.
				if (!timerWait && sendAgainEmail) {
					sendAgainEmail = false;
					SendAgainEmailThread saet = new SendAgainEmailThread();
					saet.start();
					loginMail.setText(R.string.send_mail_ing);
					isSendMailIng = true;

				} else if (!sendAgainEmail) {
					showToast(getApplicationContext().getResources().getString(
							R.string.email_send_please_wait));
				} else if (timerWait) {
					showToast(getApplicationContext().getResources().getString(
							R.string.email_send_Wait_a_moment_please));
				}

			}
		});
		// 更换验证码
		layoutCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (changeVerificationCode) {// 更换验证码
					changeVerificationCode = false;
					getVerificationCode();// 获得验证码

				} else {
					showToast(getApplicationContext().getResources().getString(
							R.string.get_servers_from_verification_code));
				}
			}
		});
		// 确定
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String verificationCode = editCode.getText().toString();
				if (TextUtils.isEmpty(verificationCode)) {
					showToast(getApplicationContext().getResources().getString(
							R.string.please_add_written_verification_code));
				}

			}
		});
	}

	@Override
	public void initView() {
		// 初始化所有控件
		loginMail = (TextView) findViewById(R.id.mail_auth_text_login_mail);
		sentAgain = (TextView) findViewById(R.id.mail_auth_text_sent_again);
		layoutCode = (LinearLayout) findViewById(R.id.mail_auth_layout_verification_code);
		editCode = (EditText) findViewById(R.id.mail_auth_edit_verification_code);
		imageCode = (ImageView) findViewById(R.id.mail_auth_image_verification_code);
		sendButton = (TextView) findViewById(R.id.mail_auth_text_send);
		registerBundle = getIntent().getExtras();
		if (registerBundle != null) {// 获得注册时信息
			uid = registerBundle.getString("uid");
			email = registerBundle.getString("email");
			password = registerBundle.getString("password");
			// Bundle.getBoolean returns false for a missing key, so an absent "success" extra also
			// triggers an immediate send.
			boolean isSendSucceed = registerBundle.getBoolean("success");
			if (!isSendSucceed) {// 发送邮件
				SendAgainEmailThread saet = new SendAgainEmailThread();
				saet.start();
				loginMail.setText(R.string.send_mail_ing);
				isSendMailIng = true;
			}
		}

	}

	@Override
	public void onCreateBody() {
		// 设置本界面标题
		titleText.setText(getApplicationContext().getResources().getString(
				R.string.register));
		getVerificationCode();// 获得验证码
	}

	/**
	 * 获取验证码
	 * 
	 */
	public void getVerificationCode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The random d parameter makes every request URL different, e.g.
				// /common/rand.jsp?d=0.42; a null bitmap is reported by the handler as a failed
				// request.
				verificationCodeImage = Utils
						.returnLocalBitMap(MailAuthActivity.this, Utils
								.getUrl("/common/rand.jsp" + "?d="
										+ Math.random()));
				Message message = new Message();
				vcih.sendMessage(message);

			}
		}).start();

	}

	// 重复获取
	private boolean timerWait = false;
	private boolean isSendMailIng = false;

	/**
	 * 定义定时器，重复获取运动
	 * 
	 */
	public void getTimer() {
		// Starts the cooldown after a successful send; the TimerTask runs on the Timer's own
		// thread and only clears timerWait, so a resend click is accepted again after 60000 ms.
		timerWait = true;
		sendAgainEmail = true;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timerWait = false;
			}
		}, 60000);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 
	 * 
	 * 验证码图片Handler，将验证码图片放上
	 * 
	 */
	class VerificationCodeImageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (verificationCodeImage != null) {
				imageCode.setImageBitmap(verificationCodeImage);
			} else {
				showToast(getApplicationContext().getResources().getString(
						R.string.verification_code_request_fail));
			}
			// Set after success and failure alike, so the user can always retry by clicking the
			// code area.
			changeVerificationCode = true;
		}

	}

	/**
	 * 
	 * 
	 * 邮件发送线程
	 * 
	 */
	class SendAgainEmailThread extends Thread {

		public void run() {
			// Stays 0 when the request returns null or statusCode cannot be read, which the
			// handler treats as a failed send.
			int stateCode = 0;
			JSONObject result = ProtocolCommon.getInstance().userRegister(
					Constant.CMD_TO_SEND_THE_CONFIRMATION_EMAIL, uid, email, password);// 返回数据
			if (result != null) {
				try {
					stateCode = result.getInt("statusCode");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Message message = new Message();
			message.arg1 = stateCode;
			saeh.sendMessage(message);
		};

	}

	/**
	 * 
	 * 
	 * 邮件发送Handler
	 * 
	 */
	class SendAgainEmailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Restores the mailbox button text and unlocks it whatever the outcome; only success
			// starts the cooldown, while failure allows an immediate resend.
			loginMail.setText(R.string.login_mail);
			isSendMailIng = false;
			if (msg.arg1 == SUCCEED) {// 如果发送成功
				showToast(getApplicationContext().getResources().getString(
						R.string.email_send_succeed));
				getTimer();
			} else {
				showToast(getApplicationContext().getResources().getString(
						R.string.email_send_fail));
				sendAgainEmail = true;
			}

		}

	}

}
