/*
 * Base for titled activities: onCreate builds the window from three fields (title shown or hidden,
 * title layout, content layout), binds the shared title widgets, and then runs the subclass hooks
 * initView, initListener and onCreateBody in that order. Subclasses must call the setters before
 * super.onCreate, because the fields are read only once, while the window is being built. A
 * failure anywhere in that sequence sets the shared DataCache exitFlag and finishes the activity.
 * onResume checks the same flag, so every activity built on this class closes when it comes back
 * to the front.
 */
package com.quarizo.microinfo.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.utils.Utils;

/**
 * 带Title的Activity
 */
public abstract class BaseActivity extends Activity 
	implements IBaseActivity{
	
	//title的左键
	public TextView titleLeftBtn;
	//title的中键
	public TextView titleText;
	//title的右键
	public TextView titleRightBtn;
	//标题选择图标
	public ImageView selectLogo;
	//标题中间栏
	public RelativeLayout centreLayout;
	
	/**
	 * onCreate传入的已保存状态
	 */
	public Bundle mSaveInstanceState;
	
	/********************** 外部可改变属性 ***************************************/
	//是否显示标题  默认显示 true
	boolean titleFlag = true;
	//标题布局  默认创建一个空title
	int titleLayout = R.layout.title;
	//布局文件id 默认创建一个空布局
	int layoutResID = R.layout.blank_layout;
	
	/**
	 * Order matters: the window has to be built before the title views can be found, and the base
	 * listeners need those views before the subclass hooks run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSaveInstanceState = savedInstanceState;
		try {
			baseCreateBody();
			baseInitView();
			baseInitListener();

			initView();
			initListener();

			onCreateBody();
		} catch (Exception e) {
			e.printStackTrace();
			// The flag is shared through DataCache, so besides this activity, any other activity
			// that resumes afterwards also finishes in onResume.
			DataCache.getInstance().exitFlag=true;
			finish();
		}
	}

	/**
	 * 初始化控件
	 */
	private void baseInitView(){
		// Any of these may be null if the chosen title layout lacks that id; later code has to
		// check before using them.
		titleLeftBtn      = (TextView)findViewById(R.id.title_btn_left);
		titleText         = (TextView)findViewById(R.id.title_text_centre);
		titleRightBtn     = (TextView)findViewById(R.id.title_btn_right);
		centreLayout      = (RelativeLayout)findViewById(R.id.title_centre);
		selectLogo        = (ImageView)findViewById(R.id.title_image_selectlogo);
	}

	/**
	 * 初始化监听器
	 */
	private void baseInitListener(){
		// The null checks let a title layout leave out either button without breaking onCreate.
		if(titleLeftBtn!=null) {
			titleLeftBtn.setOnTouchListener(Utils.getTouchScale(this));
		}
		if (titleRightBtn!=null) {
			titleRightBtn.setOnTouchListener(Utils.getTouchScale(this));
		}	
	}
	
	/**
	 * 创建窗体 显示窗体主题视图
	 */
	private void baseCreateBody(){
		// Refreshes the shared connectivity flag each time an activity is created, so other code
		// reading DataCache sees the latest state.
		DataCache.getInstance().internet = Utils.hasInternet(this);
		if (!DataCache.getInstance().internet) {
			showToast("无法检测到网络");
		}
		/**
		 * 显示隐藏标题  默认显示
		 */
		try{
			// Android requires window features to be requested before setContentView; a repeated
			// request throws, and that is only logged here.
			if(!titleFlag) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}else{
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
			}
		}catch(Exception e){
			Log.e( "PGK_ERROR", "repeat title style!");
		}
		setContentView(layoutResID);
    	// The custom title layout is installed after the content view is set, and only then can
    	// baseInitView find the title widgets.
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
    	getWindow().setBackgroundDrawableResource(R.color.white);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets one failure or exit request in any activity close every activity built on this
		// class as each one resumes.
		boolean exitFlag = DataCache.getInstance().exitFlag;
		if(exitFlag) {
			finish();
		}
	}


	
	protected void exitApp(Context context){
		Utils.exitPop(context);
	}
	
	/**
	 * 显示提示信息
	 * @param toast 要显示的消息
	 */
	protected void showToast(int toast){
		Toast mToast = Toast.makeText(this, toast, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	
	/**
	 * 显示提示信息
	 * @param msg 要显示的消息内容
	 */
	protected void showToast(String msg){
		Toast mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}
	 
	/**
	 * 设置背景
	 * @param resId  Resource的id
	 */
	protected void setBackground(int resId){
		getWindow().setBackgroundDrawableResource(resId);
	}
	
	/**
	 * 是否显示标题栏
	 * @param titleFlag  为true 显示   false 隐藏
	 */
	protected void setTitleFlag(boolean titleFlag) {
		// Read only inside onCreate, so calling it after super.onCreate has no effect on the
		// current window.
		this.titleFlag = titleFlag;
	}

	/**
	 * 设定Title的布局
	 * @param titleLayout Resource的id
	 */
	protected void setTitleLayout(int titleLayout) {
		this.titleLayout = titleLayout;
	}
	
	/** 
	 * 设定Activity布局文件id
	 * @param layoutResID Resource的id
	 */
	protected void setLayoutResID(int layoutResID) {
		this.layoutResID = layoutResID;
	}
	
}
