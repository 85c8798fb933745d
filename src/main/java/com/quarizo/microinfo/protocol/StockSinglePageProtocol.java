/*
 * Parses the post feed shown on a stock page into a LinkedList of PostEntity, in the order of the
 * top-level JSON array. A post whose "copyPost" string holds an embedded post also gets that post
 * attached. The list is never null: empty input leaves it empty, and a JSONException stops the
 * loop and returns the posts already added.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.PostEntity;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口说明 获取股票页面的资讯
 * 
 */
public class StockSinglePageProtocol extends BaseProtocol {

	@Override
	public LinkedList<PostEntity> parse() {
		LinkedList<PostEntity> stockSinglePageList = new LinkedList<PostEntity>();
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		try {
			if (notEmpty) {
				JSONArray jsonArray = new JSONArray(returnData);
				for (int i = 0; i < jsonArray.length(); i++) {
					// The cast expects every element to be a JSON object; any other element throws
					// ClassCastException, which the JSONException handler does not catch.
					JSONObject sResult = (JSONObject) jsonArray.opt(i);
					PostEntity post = new PostEntity();
					post.setId(sResult.getInt("id"));// 资讯id;
					post.setUserId(sResult.getInt("userId"));// 用户id;
					post.setAvatar(sResult.getString("avatar"));// 用户头像;
					post.setNickname(sResult.getString("nickname"));// 用户名号;
					post.setAttachments(sResult.getBoolean("attachments"));// 是否有附件
																			// true:有
																			// false:无;
					post.setDate(sResult.getInt("date"));// 时间;
					post.setMessage(sResult.getString("message"));// 内容;
					post.setParentId(sResult.getInt("parentId"));// 父资讯id;
					post.setAttachedLink(sResult.getString("attachedLink"));// 文件链接;
					post.setCopyNums(sResult.getInt("copyNums"));// 转发次数;
					post.setReviewNums(sResult.getInt("reviewNums"));// 回复次数;
					post.setSource(sResult.getString("source"));// 资讯来源;
					// copyPost is a string holding JSON text. A length above 4 skips short values
					// such as "null" (exactly 4 characters), and the key must be present or the
					// loop stops.
					if (sResult.getString("copyPost").length() > 4
							&& StringUtils.isNotEmpty(sResult
									.getString("copyPost"))) {// 被转发的资讯
						JSONObject stResult = new JSONObject(
								sResult.getString("copyPost"));
						// The reposted copy is given fewer fields than the outer post: apiId,
						// parentId and attachedLink are left unset.
						PostEntity tpost = new PostEntity();
						tpost.setId(stResult.getInt("id"));
						tpost.setUserId(stResult.getInt("userId"));
						tpost.setAvatar(stResult.getString("avatar"));
						tpost.setNickname(stResult.getString("nickname"));
						tpost.setAttachments(stResult
								.getBoolean("attachments"));
						tpost.setDate(stResult.getInt("date"));
						tpost.setMessage(stResult.getString("message"));
						tpost.setCopyNums(stResult.getInt("copyNums"));
						tpost.setReviewNums(stResult.getInt("reviewNums"));
						tpost.setSource(stResult.getString("source"));
						post.setCopyPost(tpost);
					}
					// A post is added only after all of its fields, and any repost, have parsed,
					// so a failing post never enters the list.
					stockSinglePageList.add(post);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("LoginProtocal::转换JSON出错"));
		}

		return stockSinglePageList;
	}

}
