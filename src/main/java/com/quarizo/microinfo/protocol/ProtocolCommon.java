/*
 * Acts as the app's single gateway to its server. Each public method builds a fresh request object
 * of a dedicated protocol class, adds named string parameters with putParam, calls packDate with a
 * server path, and returns whatever that object's parse yields, typed per call. That order
 * (putParam, then packDate, then parse) is kept everywhere, so every parameter is set before the
 * request is packed. No state is shared between calls; the class holds only its own instance.
 * uploadImage and getVersion differ: they use HttpClientUtil and HttpURLConnection directly and
 * read the JSON reply themselves.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.entity.MyCommentEntity;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.PrivateLetterEntity;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.entity.SearchUserEntityList;
import com.quarizo.microinfo.entity.SotckChartEntity;
import com.quarizo.microinfo.entity.StockDetailEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;
import com.quarizo.microinfo.entity.Topic;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.entity.UserInfoEntity;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.HttpClientUtil;
import com.quarizo.microinfo.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议层
 * 
 */
public class ProtocolCommon {

	/**
	 * Created once when the class loads; the class has no other fields, so every caller shares one
	 * instance with no state.
	 */
	private final static ProtocolCommon INSTANCE = new ProtocolCommon();

	/**
	 * Private so that getInstance is the only way to reach the object.
	 */
	private ProtocolCommon() {
	}

	public static synchronized ProtocolCommon getInstance() {
		return INSTANCE;
	}

	public String modelProtocal(String url) {

		// Sends one fixed parameter pair to whatever path the caller passes, and returns the
		// parsed reply converted to text.
		ModelProtocal modelPrl = new ModelProtocal();

		modelPrl.putParam("haha", "hehe");

		modelPrl.packDate(url);

		return modelPrl.parse().toString();
	}

	// 进行登录，传入UserEntity，返回UserEntity
	public UserEntity loginProtocal(UserEntity user) {
		LoginProtocal loginPrl = new LoginProtocal();

		// Only email and password are read from the argument; the returned UserEntity is built
		// from the server reply, not from the entity passed in.
		loginPrl.putParam("email", user.getEmail());
		loginPrl.putParam("password", user.getPassword());
		loginPrl.packDate("/mobile/doLogin");

		return loginPrl.parse();
	}

	public JSONObject sendMessage(String nickName, String message) {
		SendMessageProtocol sendMessage = new SendMessageProtocol();

		sendMessage.putParam("nickName", nickName);
		sendMessage.putParam("message", message);
		sendMessage.packDate("/blog/doSendMessage");
		return (JSONObject) sendMessage.parse();
	}

	public JSONObject addStock(String stockCode) {
		AddStockProtocol addStock = new AddStockProtocol();
		// Adding a stock goes through the shared /client/Service path, where the cmd value selects
		// the action, while deleteStock names its own path.
		addStock.putParam("cmd", "2101");
		addStock.putParam("stockCode", stockCode);
		addStock.packDate("/client/Service");
		return (JSONObject) addStock.parse();
	}

	public JSONObject deleteStock(String favorStockID) {
		DeleteStockProtocol deleteStock = new DeleteStockProtocol();
		deleteStock.putParam("favorStockID", favorStockID);
		deleteStock.packDate("/blog/doDeleteFavorStock");
		return (JSONObject) deleteStock.parse();
	}

	public JSONObject sendBlog(PostEntity post, String attach_media) {
		SendBlogProtocal sendBlog = new SendBlogProtocal();

		// sendBlog and transpondTwitter both post to /blog/doPost and differ only in the
		// parameters they send.
		sendBlog.putParam("attach_link", post.getAttachedLink());
		sendBlog.putParam("attach_media", attach_media);
		sendBlog.putParam("postform_msg", post.getMessage());
		sendBlog.packDate("/blog/doPost");
		return (JSONObject) sendBlog.parse();
	}

	public String uploadImage(String cmd, String path, String descript) {

		String ImageServerPath = null;

		HttpClientUtil httpClientUtil = new HttpClientUtil();

		// The request goes through HttpClientUtil rather than a protocol object, so the reply is
		// parsed here instead of in a parse method.
		httpClientUtil.setPostUrl(Utils.getUrl("/client/Service"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);

		// The map holds a File object, not the path text, so HttpClientUtil receives the file
		// itself.
		map.put("upload", new File(path));
		map.put("descript", descript);

		httpClientUtil.setRequestBody(map);
		String result = httpClientUtil.execute();
		Log.d("PGK_D", "----------------->" + result);

		// Returns null when the reply is empty, is not JSON or has no data field (getString
		// throws, and the catch leaves the value null). Otherwise it returns the data string.
		if (StringUtils.isNotEmpty(result)) {
			try {
				ImageServerPath = (new JSONObject(result)).getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ImageServerPath;
	}

	// 传入被关注用户id，状态（关注或者取消关注）
	public JSONObject attentionPerson(String watchId, String state,
			String opvisitpage) {

		AttentionPersonProtocol app = new AttentionPersonProtocol();

		app.putParam("watchId", watchId);
		app.putParam("state", state);
		app.putParam("opvisitpage", opvisitpage);
		app.packDate("/watch/doWatch");

		return (JSONObject) app.parse();
	}

	public JSONObject doReview(ReviewEntity review) {

		ReviewProtocol rp = new ReviewProtocol();

		rp.putParam("postId", Utils.toString(review.getPostId()));
		rp.putParam("message", review.getReviewContent());
		rp.putParam("parentId", Utils.toString(review.getParentId()));
		rp.packDate("/blog/doAddReview");

		return rp.parse();
	}

	public JSONObject deletePrivateLetter(String typeId, String id) {
		DeletePrivateLetterProtocol dplp = new DeletePrivateLetterProtocol();

		dplp.putParam("typeId", typeId);
		dplp.putParam("Id", id);
		dplp.packDate("/blog/doDelete");

		return (JSONObject) dplp.parse();

	}

	public JSONObject transpondTwitter(String parentId, String curId,
			String postform_msg, String reviewPost, String reviewRootPost) {

		TranspondTwitterProtocol ttp = new TranspondTwitterProtocol();

		// When no parent is given, the current post is its own parent. For example, forwarding
		// post 42 with parentId null sends parentId=42 and curId=42.
		ttp.putParam("parentId", parentId == null ? curId : parentId);
		ttp.putParam("curId", curId);
		ttp.putParam("postform_msg", postform_msg);
		ttp.putParam("reviewPost", reviewPost);
		ttp.putParam("reviewRootPost", reviewRootPost);
		ttp.packDate("/blog/doPost");

		return (JSONObject) ttp.parse();
	}

	public List<StocksForSbEntity> myAttentionStock(String userId) {

		MyAttentionStockProtocol masp = new MyAttentionStockProtocol();
		masp.putParam("userId", userId);
		masp.packDate("/mobile/getStocksForBody");
		return masp.parse();

	}

	// 获取用户的微博、按话题搜索微博或获取自己的首页：参数：userId, topicName, forward, startPostId
	public LinkedList<PostEntity> myHome(String userId, String topicName,
			String forward, String startPostId) {

		MyHomeProtocol mhp = new MyHomeProtocol();
		mhp.putParam("startPostId", startPostId);
		mhp.putParam("forward", forward);

		// Precedence is userId first, then topicName, then the user's own home. If both are set,
		// the topic is ignored. startPostId and forward are sent on every branch.
		if (StringUtils.isNotEmpty(userId)) { // 获取非自己的所有微博
			mhp.putParam("userId", userId);
			mhp.packDate("/mobile/blogsForUser");
		} else if (StringUtils.isNotEmpty(topicName)) { // 根据话题名搜索微博
			mhp.putParam("keyword", topicName);
			mhp.packDate("/mobile/searchBlog");
		} else { // 获取自己的首页：
			mhp.packDate("/mobile/getPostHome");
		}
		return mhp.parse();
	}

	// 获取图片URL
	public JSONObject getPicURL(String id) {
		GetPicUrlProtocol gpup = new GetPicUrlProtocol();

		gpup.putParam("postId", id);
		gpup.packDate("/mobile/getAttach");

		return gpup.parse();
	}

	// 根据关键字搜索自选股
	public List<StocksForSbEntity> searchStock(String keyword) {
		SearchStockProtocol ssp = new SearchStockProtocol();
		ssp.putParam("keyword", keyword);
		ssp.packDate("/mobile/searchStock");
		return ssp.parse();
	}

	public LinkedList<PostEntity> stockSinglePage(String stockCode,
			String startPostId, String forward) {

		StockSinglePageProtocol sspp = new StockSinglePageProtocol();
		sspp.putParam("stockCode", stockCode);
		sspp.putParam("startPostId", startPostId);
		sspp.putParam("forward", forward);
		sspp.packDate("/mobile/postsByStock");
		return sspp.parse();
	}

	public UserInfoEntity personalData(Integer userId, String nickname) {

		PersonalDataProtocol pdp = new PersonalDataProtocol();
		// A null or zero userId falls back to the nickname, so only one of the two is ever sent.
		// The null check comes first, so the unboxing in userId != 0 cannot throw.
		if (userId != null && userId != 0) {
			pdp.putParam("userId", String.valueOf(userId));
		} else {
			pdp.putParam("nickname", nickname);
		}

		pdp.packDate("/mobile/userInfo");

		return pdp.parse();
	}

	/*
	 * 粉丝、关注我的人、我关注的人列表获取
	 */

	public List<FriendEntity> friendProtocol(String userId, Integer type,
			Integer p) {

		FriendProtocol friendPro = new FriendProtocol();
		friendPro.putParam("userId", userId);
		// String.valueOf on a null Integer gives the text "null", so a missing type or page is
		// sent as that text rather than left out.
		friendPro.putParam("type", String.valueOf(type));
		friendPro.putParam("p", String.valueOf(p));
		friendPro.packDate("/mobile/friends");
		return friendPro.parse();

	}

	/*
	 * 获取评论详细列表 传入：String postId ,String p
	 */

	public List<ReviewEntity> commentListProtocol(String postId, String p) {

		CommentListProtocol clp = new CommentListProtocol();
		clp.putParam("postId", postId);
		clp.putParam("p", p);
		clp.packDate("/mobile/reviewsForBlog");

		return clp.parse();

	}

	public JSONObject dataEdit(String nickname) {
		DataEditProtocol dep = new DataEditProtocol();

		dep.putParam("nickname", nickname);
		dep.packDate("/mobile/doUser");

		return (JSONObject) dep.parse();
	}

	public JSONObject uploadHeadImage(String cmd, String path) {
		// Reuses DataEditProtocol, so the reply is parsed the same way as in dataEdit, but here
		// the request goes to the cmd-driven /client/Service path.
		DataEditProtocol dep = new DataEditProtocol();

		dep.putParam("cmd", cmd);// 用户修改头像
		dep.putParam("cutImgPath", path);
		dep.packDate("/client/Service");
		return (JSONObject) dep.parse();
	}

	public SearchUserEntityList searchUserEntity(String keyword, Integer page) {

		SearchPersonProtocol spp = new SearchPersonProtocol();

		spp.putParam("keyword", keyword);
		spp.putParam("p", String.valueOf(page));
		spp.packDate("/mobile/searchUser");
		return spp.parse();
	}

	public LinkedList<PostEntity> searchBlog(String keyword, String forward,
			String startPostId) {

		SearchBlogProtocol sbp = new SearchBlogProtocol();

		sbp.putParam("keyword", keyword);
		sbp.putParam("startPostId", startPostId);
		sbp.putParam("forward", forward);
		sbp.packDate("/mobile/searchBlog");

		return sbp.parse();
	}

	public LinkedList<PostEntity> mentionMy(Integer page) {
		// Reuses the home-timeline parser, but pages by page number instead of startPostId and
		// forward.
		MyHomeProtocol mhp = new MyHomeProtocol();

		mhp.putParam("p", String.valueOf(page));
		mhp.packDate("/mobile/atMe");
		return mhp.parse();
	}

	public PostEntity getBlogById(String postId) {

		SingleBlogProtocol sbp = new SingleBlogProtocol();
		sbp.putParam("postId", postId);
		sbp.packDate("/mobile/blogDetail");

		return sbp.parse();
	}

	public StockDetailEntity getStockDetail(String stockCode) {
		StockDetailProtocol sdp = new StockDetailProtocol();
		sdp.putParam("stockCode", stockCode);
		sdp.packDate("/mobile/stockDetail");
		return sdp.parse();
	}

	public List<String> topicsList(Integer userId) {
		TopicsListProtocol tlp = new TopicsListProtocol();
		tlp.putParam("userId", String.valueOf(userId));
		tlp.packDate("/mobile/topicForUser");
		return tlp.parse();
	}

	public HashMap<String, List<Topic>> hotTopicList() {
		HotTopicProtocol htp = new HotTopicProtocol();
		htp.packDate("/mobile/hotTopic");

		return htp.parse();

	}

	public Boolean[] getSysMsg() {

		SystemMessageProtocol smp = new SystemMessageProtocol();
		smp.packDate("/mobile/msgNotify");
		// The reply comes back as an array of Boolean flags, with the array built by
		// SystemMessageProtocol.
		return smp.parse();

	}

	public List<PrivateLetterEntity> myAllPrivateLette(Integer userId,
			String otherUid, String offset, String cmd) {

		PrivateLetterProtocol plp = new PrivateLetterProtocol();
		plp.putParam("cmd", cmd);
		plp.putParam("uid", String.valueOf(userId)); // 我关于别人发布的id
		// offset and otherUid are sent only when non-empty. Both branches below pack the same
		// path, so otherUid only changes the parameters, not the endpoint.
		if (StringUtils.isNotEmpty(offset)) { // offset
			plp.putParam("offset", offset);
		}
		if (StringUtils.isNotEmpty(otherUid)) {// otheruid

			plp.putParam("otherUid", String.valueOf(otherUid));
			plp.packDate("/client/Service");
		} else {
			plp.packDate("/client/Service");
		}
		return plp.parse();
	}

	/*
	 * 获取分时图数据 传入 ： 股票的cod
	 */

	public SotckChartEntity getStockChartData(String stockCode) {
		StockChartProtocol scp = new StockChartProtocol();
		scp.putParam("typeId", "1");
		scp.putParam("stockCode", stockCode);
		scp.packDate("/xml/data.jsp");

		return scp.parse();
	}

	public JSONObject deleteLetter(String cmd, Integer otherUid) {
		DeleteLetterProtocol dlp = new DeleteLetterProtocol();

		dlp.putParam("cmd", cmd);
		// A null otherUid is sent as the text "null" by String.valueOf.
		dlp.putParam("otherUid", String.valueOf(otherUid));
		dlp.packDate("/client/Service");

		return dlp.parse();
	}

	/*
	 * 获取我的评论列表 传入：offset
	 */
	public List<MyCommentEntity> getMyCommentList(Integer offset) {

		MyCommentListProtocol mclp = new MyCommentListProtocol();

		mclp.putParam("cmd", Constant.CMD_MY_COMMENT_LIST);
		// With a null offset, no offset parameter is sent at all.
		if (offset != null) {
			mclp.putParam("offset", String.valueOf(offset));
		}
		mclp.packDate("/client/Service");

		return mclp.parse();
	}

	public JSONObject userRegister(String cmd, String uid, String email,
			String password) {
		UserRegisterProtocol urp = new UserRegisterProtocol();

		urp.putParam("cmd", cmd);
		// A non-empty uid takes the place of the email, so exactly one of the two identifies the
		// account. The password is always sent.
		if (StringUtils.isNotEmpty(uid)) {
			urp.putParam("uid", uid);

		} else {
			urp.putParam("email", email);
		}
		urp.putParam("password", password);
		urp.packDate("/client/Service");
		return urp.parse();
	}

	/*
	 * 获取所有资讯：cmd，catalogIds（分为股市资讯，财经要闻，行情点评），stockCodes，offset
	 * ，refresh（下拉刷新为true；点击加载更多为false），latestId（获取最新资讯时用）传入
	 */

	public List<InformationEntity> getInfos(String[] catalogIdArray,
			String[] stockCodeArray, String latestId, boolean refresh,
			String offset) {

		StringBuilder catalogIds = new StringBuilder("");
		StringBuilder stockCodes = new StringBuilder("");

		// Joins each array with commas and no spaces, e.g. {"3","5"} gives "3,5". A null or empty
		// array gives an empty string.
		if (catalogIdArray != null) {
			for (int i = 0; i < catalogIdArray.length; i++) {
				if (catalogIds.length() > 0) {
					catalogIds.append(",");
				}
				catalogIds.append(catalogIdArray[i]);
			}
		}

		if (stockCodeArray != null) {
			for (int i = 0; i < stockCodeArray.length; i++) {
				if (stockCodes.length() > 0) {
					stockCodes.append(",");
				}
				stockCodes.append(stockCodeArray[i]);
			}
		}

		InformationsProtocol infoPro = new InformationsProtocol();
		// The two branches send the same cmd, catalogIds, optional stockCodes, offset and
		// latestId. Only the refresh branch adds refresh=true; with refresh false, no refresh
		// parameter is sent.
		if (!refresh) {

			infoPro.putParam("cmd", Constant.CMD_GET_MICROINFO_LIST);
			infoPro.putParam("catalogIds", catalogIds.toString());
			if (stockCodes.length() > 0) {
				infoPro.putParam("stockCodes", stockCodes.toString());
			}
			infoPro.putParam("offset", offset);
			infoPro.putParam("latestId", latestId);
			infoPro.packDate("/client/Service");

		} else {
			infoPro.putParam("cmd", Constant.CMD_GET_MICROINFO_LIST);
			infoPro.putParam("catalogIds", catalogIds.toString());
			if (stockCodes.length() > 0) {
				infoPro.putParam("stockCodes", stockCodes.toString());
			}
			infoPro.putParam("offset", offset);
			infoPro.putParam("refresh", String.valueOf(refresh));
			infoPro.putParam("latestId", latestId);
			infoPro.packDate("/client/Service");
		}
		return infoPro.parse();

	}

	/*
	 * 获取我的新闻频道列表 cmd传入
	 */

	public ArrayList<CategoryEntity> getMyCategorys() {

		MyCategoryProtocol mcp = new MyCategoryProtocol();
		mcp.putParam("cmd", Constant.CMD_GET_MY_MICROINFO_STORE_LIST);
		mcp.packDate("/client/Service");

		return mcp.parse();

	}

	/*
	 * 获取板块分类广场列表 cmd传入
	 */

	public List<StrandsShopEntity> getStrandsShopList() {

		StrandsShopProtocol ssp = new StrandsShopProtocol();

		ssp.putParam("cmd", Constant.CMD_GET_MICROINFO_STORE_LIST);
		ssp.packDate("/client/Service");

		return ssp.parse();

	}

	/*
	 * 向用户新闻频道添加信息分类 参数：（String）catalogId 传入：cmd，catalogId
	 */

	public int addMyCategory(String catalogId) {
		// Adding and deleting share ctrlMyCategory and differ only in the cmd constant. The int
		// result is whatever MyCategoryContrlProtocol's parse returns.
		return ctrlMyCategory(Constant.CMD_ADD_MY_MICROINFO_KIND, catalogId);
	}

	/*
	 * 删除用户新闻频道信息分类 传入：cmd，catalogId
	 */
	public int delMyCategory(String catalogId) {
		return ctrlMyCategory(Constant.CMD_DELETE_MY_MICROINFO_KIND, catalogId);
	}

	/**
	 * 米聊登录
	 */
	public UserEntity miLogin(String sign) {
		MiLoginProtocal miLoginProtocal = new MiLoginProtocal();

		// Uses the register cmd constant with the sign value, and returns the UserEntity parsed
		// from the reply.
		miLoginProtocal.putParam("cmd", Constant.CMD_MI_REGISTER);
		miLoginProtocal.putParam("sign", sign);
		miLoginProtocal.packDate("/client/Service");

		return miLoginProtocal.parse();
	}

	public JSONObject getVersion() {
		StringBuffer strBuffer = new StringBuffer("");
		JSONObject version = null;
		try {
			URL myFileURL = null;
			myFileURL = new URL("http://app.example/upgrede/apkVer.txt");
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setDoInput(true);
			// Connect and read are each limited to 3000 ms, so a slow server fails fast instead of
			// blocking the caller.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String strLine = "";
			// Lines are joined without separators before parsing. This works for JSON because line
			// breaks between tokens are not significant.
			while ((strLine = in.readLine()) != null) {
				strBuffer.append(strLine);
			}
			Log.d("PGK::getVersion", "version::" + strBuffer.toString());
			version = new JSONObject(strBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/*
	 * 用户新闻频道列表管理
	 */

	private int ctrlMyCategory(String cmd, String catalogId) {

		// Shared by addMyCategory and delMyCategory; the caller's cmd decides whether the catalog
		// is added or removed.
		MyCategoryContrlProtocol mccp = new MyCategoryContrlProtocol();

		mccp.putParam("cmd", cmd);
		mccp.putParam("catalogId", catalogId);
		mccp.packDate("/client/Service");

		return mccp.parse();
	}

	/*
	 * 获取所有行情资讯列表： 参数（cmd，catalogIds，latestIds）String[]，stockCodes
	 */

	public List<CategoryEntity> getNewsCategorys(
			HashMap<String, String> map, String[] stockCodeArray) {

		StringBuilder catalogIds = new StringBuilder("");
		StringBuilder lastinfoIds = new StringBuilder("");
		StringBuilder stockCodes = new StringBuilder("");

		// Turns the map into two parallel comma lists by stripping whitespace and brackets from
		// the collection text. For example, {1=10, 2=20} gives keys "[1, 2]", then "[1,2]", then
		// "1,2", and values "10,20". HashMap's keySet and values iterate in the same order, so
		// each key lines up with its id. An empty map gives "[]" and then "". The map itself must
		// not be null.
		if (map.keySet().toString() != null) {

			catalogIds.append(map.keySet().toString().replaceAll("\\s*", ""));
			catalogIds.deleteCharAt(catalogIds.indexOf("["));
			catalogIds.deleteCharAt(catalogIds.indexOf("]"));

		}

		if (map.values().toString() != null) {

			lastinfoIds.append(map.values().toString().replaceAll("\\s*", ""));
			lastinfoIds.deleteCharAt(lastinfoIds.indexOf("["));
			lastinfoIds.deleteCharAt(lastinfoIds.indexOf("]"));

		}
		if (stockCodeArray != null) {
			for (int i = 0; i < stockCodeArray.length; i++) {
				if (stockCodes.length() > 0) {
					stockCodes.append(",");
				}
				stockCodes.append(stockCodeArray[i]);
			}
		}

		CategoryProtocol mcp = new CategoryProtocol();

		mcp.putParam("cmd", Constant.CMD_GET_MICROINFO_NEWS_NUM);
		mcp.putParam("catalogIds", catalogIds.toString());
		mcp.putParam("latestIds", lastinfoIds.toString());
		// Unlike getInfos, stockCodes is always sent here, even as an empty string.
		mcp.putParam("stockCodes", stockCodes.toString());
		mcp.packDate("/client/Service");

		return mcp.parse();

	}

	/*
	 * 取得用户基本信息 传入：userId，cmd
	 */

	public List<ArrayList<Object>> addUserInfo(String userId) {

		UserInfoProtocol uip = new UserInfoProtocol();
		uip.putParam("userId", userId);
		// The reply is parsed into a list of lists of untyped values by UserInfoProtocol.
		uip.putParam("cmd", Constant.CMD_GET_ALL_USER_INFO);
		uip.packDate("/client/Service");

		return uip.parse();
	}

}
