/*
 * Builds one PostEntity from a single post JSON object. When the post's "copyPost" string holds an
 * embedded post, that post is parsed into a second PostEntity and attached with setCopyPost. An
 * empty response gives null. Every key is read with a strict getter, so a missing key throws
 * JSONException; the error is printed and the partly filled entity is returned.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.PostEntity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个微博详细(点击评论上面的微博时使用)
 * 
 */
public class SingleBlogProtocol extends BaseProtocol {

	@Override
	public PostEntity parse() {
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		PostEntity postE = null;
		try {
			if (notEmpty) {
				JSONObject postJ = new JSONObject(returnData);
				// The entity exists before any field is read, so a failing key leaves an entity in
				// which only the earlier fields are set.
				postE = new PostEntity();
				postE.setId(postJ.getInt("id"));// 资讯id;
				postE.setApiId(postJ.getInt("apiId"));// 所属资讯的id;
				postE.setUserId(postJ.getInt("userId"));// 用户id;
				postE.setAvatar(postJ.getString("avatar"));// 用户头像;
				postE.setNickname(postJ.getString("nickname"));// 用户名号;
				postE.setAttachments(postJ.getBoolean("attachments"));// 是否有附件
																		// true:有
																		// false:无;
				postE.setDate(postJ.getInt("date"));// 时间;
				postE.setMessage(postJ.getString("message"));// 内容;
				postE.setParentId(postJ.getInt("parentId"));// 父资讯id;
				postE.setAttachedLink(postJ.getString("attachedLink"));// 文件链接;
				postE.setCopyNums(postJ.getInt("copyNums"));// 转发次数;
				postE.setReviewNums(postJ.getInt("reviewNums"));// 回复次数;
				postE.setSource(postJ.getString("source"));// 资讯来源;
				// copyPost arrives as a string that holds JSON text and is parsed a second time
				// here. Requiring a length above 4 skips short values such as "null" (exactly 4)
				// or "{}". The key itself must be present, or the parse stops at this point.
				if (postJ.getString("copyPost").length() > 4
						&& StringUtils.isNotEmpty(postJ.getString("copyPost"))) {// 被转发的资讯
					JSONObject stResult = new JSONObject(
							postJ.getString("copyPost"));
					// The reposted copy reads fewer fields than the outer post: apiId, parentId
					// and attachedLink are not set.
					PostEntity tpost = new PostEntity();
					tpost.setId(stResult.getInt("id"));
					tpost.setUserId(stResult.getInt("userId"));
					tpost.setAvatar(stResult.getString("avatar"));
					tpost.setNickname(stResult.getString("nickname"));
					tpost.setAttachments(stResult.getBoolean("attachments"));
					tpost.setDate(stResult.getInt("date"));
					tpost.setMessage(stResult.getString("message"));
					tpost.setCopyNums(stResult.getInt("copyNums"));
					tpost.setReviewNums(stResult.getInt("reviewNums"));
					tpost.setSource(stResult.getString("source"));
					postE.setCopyPost(tpost);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("PersonalDataProtocol::转换JSON出错"));
		}

		return postE;
	}

}
