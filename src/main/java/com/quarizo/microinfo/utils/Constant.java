/*
 * Holds app-wide static constants: the polling interval, intent action strings and the broadcast
 * permission, the server host, port and request paths, string command codes, settings keys, paging
 * sizes, server status codes and menu levels. Only POSITIVE_NUMBER and NEGATIVE_NUMBER are derived
 * from another constant. The rest are literals compared by value wherever they are used.
 */
package com.quarizo.microinfo.utils;

/**
 * The fields are static and final, but the elements of keyString and stockKeyString can still be
 * reassigned through the array references, so treat them as read-only.
 */
public class Constant {
	//定时取股证刷新时间间隔
	public static final int POSS_SERVICE_TIME = 60000;
	
	//底部tab 效果
	//首页股证
	public static final String MI_STOCK_SERVICE = "com.quarizo.microinfo.microinfo.MiTabStyleActivity";
	/**
	 * This action differs from MI_STOCK_SERVICE only by its "_selectStore" suffix; Android matches
	 * intent actions by exact string, so the two reach different receivers.
	 */
	public static final String MI_SELECT_STORE = "com.quarizo.microinfo.microinfo.MiTabStyleActivity_selectStore";
	/**
	 * Action strings must be identical on the sending and receiving side; changing a value here
	 * changes both only if both sides use this constant.
	 */
	public static final String MI_STOCK_SINGLE_PAGE = "com.quarizo.microinfo.microinfo.MiStockSinglePageActivity";
	//我的股证
	public static final String PERSONAL_DATA_STOCK = "com.quarizo.microinfo.microinfo.appview.activity.MiMyCategorysActivity";
	//个人信息
	public static final String PERSONAL_DATA_SKIP = "com.quarizo.microinfo.R.personalDataSkip";
	//股票加号广播接收标识
	public static final String MI_MYSTOCK_SHOW_HIDDEN_TAB = "com.quarizo.microinfo.R.miMystockShowHiddenTab";
	
	/**
	 * The value differs from MI_MYSTOCK_SHOW_HIDDEN_TAB, so these are two separate broadcasts even
	 * though their names are alike.
	 */
	public static final String MYSTOCK_SHOW_HIDDEN_TAB = "com.quarizo.microinfo.R.mystockShowHiddenTab";
	
	//本应用广播的权限：只有持有它的发送者（本应用）能到达各界面的接收器
	public static final String BROADCAST_PERMISSION = "com.quarizo.microinfo.permission.BROADCAST";
	
	//全局通知标识
	public static final String SYS_MSG_NOTITY = "com.quarizo.microinfo.R.sysMsgNotity";
	
//请求接口文件
	//域名
	public static final String IP = "app-server.example";
	//端口号
	public static final String PORT = "80";
	//更新股证
	public static final String URL_DO_STOCK_SINGLE_PAGE = "/mobile/postsByStock";
	//我的首页
	public static final String URL_DO_MYHOME = "/mobile/getPostHome";
	//登陆
	public static final String URL_DO_LOGIN = "/mobile/doLogin";
	//发布
	public static final String URL_DO_SEND_BLOG = "/blog/doPost";
	//评论
	public static final String URL_DO_REVIEW = "/blog/doAddReview";
	//搜索股票
	public static final String URL_DO_SEARCH_STOCK = "/mobile/searchStock";
	//v搜索用户
	public static final String URL_DO_SEARCH_USER = "/mobile/searchUser";
	//批量加入股票
	public static final String URL_DO_ADD_STOCK = "/blog/doAddFavorStock";
	//新批量加股票
	public static final String URL_DO_ADD_STOCK_NEW = "/client/Service";
	//批量删除股票
	public static final String URL_DO_DELETE_STOCK = "/blog/doDeleteFavorStock";
	//获取股证铺数据
	public static final String URL_DO_GET_STOCK_LIST = "/mobile/getStocksForBody";
	//仿新浪的股票图片+ 字符串
	public static final String URL_DO_STOCK_CHART = "/xml/data.jsp";
//@评论 
	public static final String URL_DO_MOBILE_ATME = "/mobile/atMe";
//删除私信
	public static final String URL_DO_DELETE_PRIVATE_LETTER = "/blog/doDelete";
//评论列表 
	public static final String URL_DO_COMMENT_LIST = "/mobile/reviewsForBlog";
//热门话题
	public static final String URL_DO_HOT_TOPIC = "/mobile/hotTopic";
//关注
	public static final String URL_DO_FRIENDS = "/mobile/friends";
//发布私信
	public static final String URL_DO_SEND_MESSAGE = "/blog/doSendMessage";
//用户信息
	public static final String URL_DO_USER_INFO = "/mobile/userInfo";
//获取个人推记录
	public static final String URL_DO_BLOG_FORUSER =  "/mobile/blogsForUser";
//个人详情
	public static final String URL_DO_STOCK_DETAIL = "/mobile/stockDetail";
//个人信息更新  /mobile/doUser
	public static final String URL_DO_DATE_EDIT = "/mobile/doUser";
//上传头像 
	public static final String URL_DO_NEW_HEAD = "/client/Service";
//推记
	public static final String URL_DO_BLOG_DETAIL = "/mobile/blogDetail";
//关注人
	public static final String URL_DO_ATTENTION_PERSON = "/watch/doWatch";
//获取图片
	public static final String URL_DO_GET_TWITTER_PIC = "/mobile/getAttach";
//搜索blog
	public static final String URL_DO_SEARCH_BLOG = "/mobile/searchBlog";
//个人专栏
	public static final String URL_DO_STOCK_SINGLE_DETAIL = "/mobile/stockDetail";
	
//系统消息
	public static final String URL_DO_SYS_MSG = "/mobile/msgNotify";
//话题
	public static final String URL_DO_TOPIC_FOR_USER = "/mobile/topicForUser";
// 6.客户端 验证码：/common/rand.jsp?d="
	public static final String VERIFICATION_CODE_URL = "/common/rand.jsp?d=";
	
//new实时动态
	public static final String CMD_USER_REGISTER = "1003";

	/**
	 * Private-letter command codes fall in the 2001–2004 range and are kept as strings, so they
	 * are passed as text rather than as numbers.
	 */
	public static final String CMD_MY_PRIVATE_LETTER = "2001";
	
	/**
	 * Delete-one is 2003, which sits between the two list codes 2001 and 2002 and delete-all 2004.
	 */
	public static final String CMD_DELETE_A_CERTAIN_PRIVATE_LETTER = "2003";

	/**
	 * Differs from CMD_MY_PRIVATE_LETTER only by its code, 2002 instead of 2001.
	 */
	public static final String CMD_MY_PRIVATE_LETTER_ALL = "2002";

	/**
	 * The last code in the 2001–2004 private-letter range.
	 */
	public static final String CMD_DLETE_ALL_PRIVATE_LETTER = "2004";
	
	//我的@评论列表
	public static final String CMD_MY_COMMENT_LIST = "4001";

	//我的股证专栏用户信息接口
	public static final String CMD_GET_ALL_USER_INFO ="3100";
	//我的专栏股证列表
	public static final String CMD_GET_MY_MICROINFO_STORE_LIST ="3101";
	//添加登陆用户自己的新专栏
	public static final String CMD_ADD_MY_MICROINFO_KIND ="3102";
	//删除指定用户的专栏信息
	public static final String CMD_DELETE_MY_MICROINFO_KIND ="3103";
	//获取专栏列表（股证铺）
	public static final String CMD_GET_MICROINFO_STORE_LIST ="3104";
	//获取指定编号专栏的个股列表
	public static final String CMD_GET_MICROINFO_LIST ="3105";
	//申请我的专栏未读新闻条数
	public static final String CMD_GET_MICROINFO_NEWS_NUM = "3106";

// 1.上传头像： /client/Service 上传图文， 参数.Command
	public static final String CMD_MY_DATA_HEAD_UPLOAD = "1001";

// 2.保存头像： /client/Service 上传图文， 参数.Command
	public static final String CMD_MY_DATA_HEAD_SAVE = "1002";

// 3.发送确认邮件: /client/Service
	public static final String CMD_TO_SEND_THE_CONFIRMATION_EMAIL = "1004";

// 4.提交注册 /client/Service GET
	public static final String CMD_MI_REGISTER = "1005";
	
//	专栏刷新监听
	public static final String REFRESH_MYCATEGORY = "MYCATEGORYS_REFRESH";
	
//	开关说明
	public static final String KEY_AUTO = "audio";

	/**
	 * For these settings keys, entries are looked up by the string value, not the field name;
	 * renaming a field is harmless, but changing a value loses any entry saved under the old one.
	 */
	public static final String KEY_DOWNLOAD_IMAGE_SIZE = "download_image_size";

	/**
	 * Upload counterpart of KEY_DOWNLOAD_IMAGE_SIZE, with its own separate key.
	 */
	public static final String KEY_UPLOAD_IMAGE_SIZE = "upload_image_size";

	/**
	 * Settings key for the automatic reminder switch.
	 */
	public static final String KEY_AUTO_REMIND = "auto_remind";
	
	/**
	 * Settings key for the interval setting.
	 */
	public static final String KEY_INTERVAL = "interval";
	
	//自动加载更多
	public static final String KEY_AUTOLOADMORE = "autoload_more";
	
	//滚动条
	public static final String KEY_FAST_SCROOL_BAR = "fast_scroll_bar";
	
	//提示音
	public static final String KEY_REMIND_INFORMATION = "remind_information";
	
	/**
	 * Settings key for the vibration switch.
	 */
	public static final String KEY_VIBRATOR="vibrator";
	
	/**
	 * Settings key for the cache-clearing entry.
	 */
	public static final String KEY_CLEAR_CACHE = "clear_cache";
	
	/**
	 * The value spells "category", while the field name is spelled differently; code must use this
	 * constant rather than retyping the string.
	 */
	public static final String KEY_REMIND_CATGORY = "remind_category";
	
	/**
	 * Five reminder keys; any code that iterates the array or indexes it by position depends on
	 * this order.
	 */
	public static final String [] keyString ={
		"twitter_remind","at_me_remind","comment_remind","letter_remind","fan_remind"	
	};
	
	/**
	 * Two stock-related reminder keys, kept apart from keyString.
	 */
	public static final String [] stockKeyString = {
		"stock_remind","programa_remind"	
	};
	/**
	 * Version number of the local database, currently 1.
	 */
	public static final int DB_VERSION = 1;
	/**
	 * Marker string for the unregistered state, compared by value.
	 */
	public static final String MI_UNREGISTERED = "unregistered";
	//版本自动更新网址
	public static final String MI_VERSION_CHECKING_URL = "http://app-server.example/upgrede/weiguxun_apkVer.txt";
	/**
	 * Toast top offsets of 50 and 100, kept as separate constants.
	 */
	public static final int TOAST_TOP_HEIGHT_FIFTY = 50;
	/**
	 * Twice TOAST_TOP_HEIGHT_FIFTY.
	 */
	public static final int TOAST_TOP_HEIGHT_HUNDRED =100;
	/**
	 * Page size for loading more items; both string constants below are derived from it, so
	 * changing 15 changes them too.
	 */
	public static final int MORE_LOAD_NUMBER =15;
	/**
	 * String form of MORE_LOAD_NUMBER, giving "15".
	 */
	public static final String POSITIVE_NUMBER  = String.valueOf(MORE_LOAD_NUMBER);
	/**
	 * 0 - 15 = -15, giving "-15"; it stays the exact negative of POSITIVE_NUMBER.
	 */
	public static final String NEGATIVE_NUMBER = String.valueOf(0-MORE_LOAD_NUMBER);
	
// 1.请求执行成功
	public static final int SERVICE_STATE_EXECUTE_SUCCEED = 200;
	
// 2.请求未得到返回数据
	public static final int SERVICE_STATE_NO_RETURN_DATA = 304;

// 3.请求出错
	public static final int SERVICE_STATE_REQUEST_ERROR = 40001;

// 4.请求格式不完整
	public static final int SERVICE_STATE_REQUEST_IMPERFECT = 40002;

// 5.请求格不正确
	public static final int SERVICE_STATE_REQUEST_WRONGFUL = 40003;

// 6.数据中带有非法词汇
	public static final int SERVICE_STATE_CONTAIN_ILLEGAL_VOCABULARY = 40004;

// 7.未登录
	public static final int SERVICE_STATE_USER_NO_LOGIN = 40101;

// 8.密码错误次数过多，IP被封锁中
	public static final int SERVICE_STATE_IP_BLOCKED_STATE = 40103;

// 9.用户名已存在
	public static final int SERVICE_STATE_USERNAME_EXIST = 40201;
	
// 10.用户名错误
	public static final int SERVICE_STATE_USERNAME_WRONGFUL = 40202;
	
// 11.密码错误
	public static final int SERVICE_STATE_USERPASSWORD_WRONGFUL = 40203;
	
// 12.发送邮件失败
	public static final int SERVICE_STATE_SENDEMAIL_FAIL = 40204;
	
// 13.再发送邮件失败
	public static final int SERVICE_STATE_RE_SENDEMAIL_FAIL = 40205;

// 14.密码错误计次警告
	public static final int SERVICE_STATE_USER_PASSWORD_ERROR = 40102;
	
// 15.用户不存在
	public static final int SERVICE_STATE_USER_NONENTITY = 40104;
	
// 16.用户未激活
	public static final int SERVICE_STATE_USER_ACCOUNT_NONACTIVATED = 40105;

// 17.4XX开头的“正确”请求执行失败
	public static final int SERVICE_STATE_REQUEST_FAIL = 400;

// 18.请求需要身份验证
	public static final int SERVICE_STATE_IDENTITY_NO_CHECKING = 401;

// 19.注册失败
	public static final int SERVICE_STATE_REGISTER_FAIL = 402;
	
// 20.请求的服务未找到
	public static final int SERVICE_STATE_REQUEST_SERVE_NO_EXIST = 404;

// 21.服务器内部错误
	public static final int SERVICE_STATE_SERVER_INSIDE_ERROR = 500;

// 22.不能使用的网关，或是Api已经关闭或升级
	public static final int SERVICE_STATE_API_SHUT_UOGRADE = 502;
	
// 23.暂时不能使用服务
	public static final int SERVICE_STATE_SERVER_NO_USABLE = 503;

//	主菜单层次常量
	//主页面
	public static final int LOGORADIO_HOME_PAGE= 1;
	//搜索
	public static final int LOGORADIO_SEARCH_TWITTER = 2;
	//首页
	public static final int LOGORADIO_MY_TWITTER =3;
	//@我的
	public static final int LOGORADIO_AT_MY = 4;
	//话题
	public static final int LOGORADIO_MY_TOPICS = 5;
	
	//==关注列表---常量分类
	public static final int FRIEND_FANS_TYPE = 0;//粉丝
	/**
	 * Together with FRIEND_FANS_TYPE (0), this gives two values that distinguish the fans list
	 * from the followed list.
	 */
	public static final int FRIEND_ATTENTION_TYPE = 1;//关注
}
