package com.quarizo.microinfo.base;

/**
 * Activity标准接口
 */
public interface IBaseActivity {

	/**
	 * 初始化窗体
	 */
	void onCreateBody();

	/**
	 * 实例化控件
	 */
	void initView();

	/**
	 * 初始化监听器
	 */
	void initListener();
	
}
