/*
 * Collects an email and password, offers email-address completions while the user types, and
 * registers the account on a background thread. The text watcher rebuilds a nine-entry suggestion
 * array from the typed text until an "@" appears, then binds an adapter over it to the
 * autocomplete field. Tapping the send view checks both fields and starts RegisterThread.
 * RegisterThread calls the protocol layer, maps the JSON status to a result code in msg.arg1 and
 * posts it to RegisterHandler. The handler restores the button, reopens register_lock, shows a
 * toast and, on success, opens the mail-verification screen.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.Utils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	ArrayAdapter<String> arrayAdapter; //*用来适配用户名/邮箱下拉框*//
	/**
	 * email and password are filled by the click handler and uid by RegisterThread; startMailAuth
	 * reads all three.
	 */
	String email=null,password=null,uid=null;
	private static final int REDISTER_SUCCESS = 1; //*注册成功*//
	private static final int REDISTER_EXIST = 2;	 //*注册邮箱已存在*//
	private static final int REDISTER_FAIL = 3;		//*注册邮箱失败*//
	private AutoCompleteTextView loginUserName; //*用户名/邮箱*//
	private EditText loginPassword;  					  //*密码*//
	private TextView sendEmailView;						  //*注册按钮*//
	/**
	 * One slot per suffix written by setValue, which overwrites the entries in place on each
	 * keystroke.
	 */
	private String[] EmailSuffix=new String[9]; //*定义用户名/邮箱下拉框数组*//
	/**
	 * Starts as a single space rather than empty, so the first beforeTextChanged finds no "@" and
	 * fills the suggestion array from it.
	 */
	private String InputContent=" ";//保存输入内容
	private RegisterHandler registerHandler = new RegisterHandler();
	/**
	 * True means no registration request is running; RegisterThread clears it before calling the
	 * server and RegisterHandler sets it back.
	 */
	private Boolean register_lock=true; //* 判断注册线程是否执行 *//
	public RegisterActivity(){
		setLayoutResID(R.layout.register);
	}
	@Override
	public void initListener() {
		loginUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This still sees the text from the previous afterTextChanged, not the pending
				// edit, and a fresh adapter over EmailSuffix is built on every change.
				if (InputContent.indexOf("@")<=-1)
				setValue(InputContent);
				//用下拉框数组EmailSuffix适配适配器arrayAdapter
				arrayAdapter=new ArrayAdapter<String>(RegisterActivity.this,R.layout.register_email,EmailSuffix);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				InputContent=loginUserName.getText().toString();
				//输入内容还没出现@符号，加入输入的邮箱后缀的每个选项
				if (InputContent.indexOf("@")<=-1){
					setValue(InputContent);
				arrayAdapter.notifyDataSetChanged();
				//输入一个字符就开始绑定arrayAdapter
				loginUserName.setAdapter(arrayAdapter);
			}
				
			}
		});
		
		sendEmailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//1.取用户填写的邮箱和密码。2.加判断，如果遇到邮箱或者密码为空说明没填写好。
				//3. 如果邮箱和密码信息填写好，执行注册操作
				email=loginUserName.getText().toString();
				// Email is checked first, so an empty email reports only the email prompt and the
				// password is not read.
				if (!TextUtils.isEmpty(email)){
					password=loginPassword.getText().toString();
					if (!TextUtils.isEmpty(password))
					{
						// The waiting label stays until RegisterHandler resets it to the
						// send_email string.
						sendEmailView.setText("注册中，请耐心等待...");
						//开启注册线程
						RegisterThread registerThread = new RegisterThread();
						registerThread.start();
					}else{
						showToast("请输入密码");
					}
				}else{
					showToast("请输入邮箱");
				}
				
			}
		});
		
	}

	@Override
	public void initView() {
		titleText.setText(R.string.register);
		titleText.setTextSize(21f);
		
		loginUserName=(AutoCompleteTextView)findViewById(R.id.register_edit_username);
		// A threshold of 1 opens the suggestion list after the first typed character.
		loginUserName.setThreshold(1);
		loginPassword=(EditText)findViewById(R.id.register_edit_password);
		sendEmailView=(TextView)findViewById(R.id.send_email);
	}

	@Override
	public void onCreateBody() {
		//打开软键盘
		Utils.popupSoftKeyboard(this);
	}
	
	/**
	 * 为邮箱设置后缀。输入用户名后，下拉框中会自动加上
	 * @163.com,@qq.com,@gmail.com等后缀。
	 */
	public void setValue(String InputContent){
		//从163,qq,gmail,sina,sohu,hotmail,126,yahoo等邮箱中选择
		EmailSuffix[0]=InputContent+"@163.com";
		EmailSuffix[1]=InputContent+"@126.com";
		EmailSuffix[2]=InputContent+"@sina.com";
		EmailSuffix[3]=InputContent+"@vip.sina.com";
		EmailSuffix[4]=InputContent+"@sohu.com";
		EmailSuffix[5]=InputContent+"@gmail.com";
		EmailSuffix[6]=InputContent+"@hotmail.com";
		EmailSuffix[7]=InputContent+"@qq.com";
		EmailSuffix[8]=InputContent+"@yahoo.com";
	}
	
	/**
	 * 开始邮箱验证
	 */
	public void startMailAuth(){
		// uid is the value RegisterThread stored; the success flag is always passed as true here.
		Intent intent=new Intent(getApplicationContext(),MailAuthActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("email", email);
		bundle.putString("password", password);
		bundle.putString("uid", uid);
		bundle.putBoolean("success", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity and handleMessage can update views from there.
	 */
	class RegisterHandler extends Handler{  //*处理注册结果的句柄*//

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Every result first reopens the lock and restores the label, so a failed
					// attempt can be retried; an arg1 matching no case only does this.
					register_lock=true;
					sendEmailView.setText(R.string.send_email);
					switch(msg.arg1){
					case REDISTER_SUCCESS:{
						showToast("帐号注册成功");
						startMailAuth();
						break;
					}
					case REDISTER_EXIST:{
						showToast("注册的用户名或邮箱已存在");
						break;
					}
					case REDISTER_FAIL:{
						showToast("帐号注册失败");
						break;
					}
				}
			}			
		}
	
	class RegisterThread extends Thread{
		@Override
		public void run() {
			//获取数据
			if(register_lock){
				register_lock=false;
				JSONObject registerJ=ProtocolCommon.getInstance().userRegister(Constant.CMD_USER_REGISTER, null, email, password);
				Message msg=new Message();//创建一个消息
				if (registerJ!=null){
					try {
						// Mapping: SERVICE_STATE_EXECUTE_SUCCEED reads the integer "data" as uid
						// and reports success; SERVICE_STATE_USERNAME_EXIST reports an existing
						// account; any other status, or a null response, reports failure.
						int statusCode=registerJ.getInt("statusCode");	
						if (statusCode==Constant.SERVICE_STATE_EXECUTE_SUCCEED){//注册成功	
							uid=String.valueOf(registerJ.getInt("data"));
							if (!StringUtils.isEmpty(uid))	
							msg.arg1 = REDISTER_SUCCESS;
							else{
								msg.arg1 = REDISTER_FAIL;
							}
						}
						else if (statusCode==Constant.SERVICE_STATE_USERNAME_EXIST)//注册的用户名或邮箱已存在
							msg.arg1 = REDISTER_EXIST;
						else{//注册失败
							msg.arg1 = REDISTER_FAIL;
						}
					} catch (JSONException e) {
						// On a JSONException msg.arg1 keeps its default of 0, which matches no
						// handler case.
						e.printStackTrace();
					}
					
				}
				else{
					msg.arg1 = REDISTER_FAIL;
				}
				// A message is sent on every path, so the lock and button label are always
				// restored.
				registerHandler.sendMessage(msg);
			}		
		}
	}
}
