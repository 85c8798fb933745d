/*
 * Converts a top-level JSON array of posts into a linked list of PostEntity objects in array
 * order. An element may carry a "copyPost" field holding another post as JSON text. When that
 * field is long enough, it is parsed into a second PostEntity and attached to the outer one. Empty
 * input returns an empty list, and a parse error returns the posts added before it.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.PostEntity;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeProtocol extends BaseProtocol {

	@Override
	public LinkedList<PostEntity> parse() {
		LinkedList<PostEntity> myHomeList = new LinkedList<PostEntity>();
		String result = returnData();
		boolean notEmpty = StringUtils.isNotEmpty(result);
		try {
			if (notEmpty) {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject sResult = (JSONObject) jsonArray.opt(i);
					PostEntity post = new PostEntity();
					post.setId(sResult.getInt("id"));
					post.setUserId(sResult.getInt("userId"));
					post.setAvatar(sResult.getString("avatar"));
					post.setNickname(sResult.getString("nickname"));
					post.setAttachments(sResult.getBoolean("attachments"));
					post.setDate(sResult.getInt("date"));
					post.setMessage(sResult.getString("message"));
					post.setParentId(sResult.getInt("parentId"));
					post.setAttachedLink(sResult.getString("attachedLink"));
					post.setCopyNums(sResult.getInt("copyNums"));
					post.setReviewNums(sResult.getInt("reviewNums"));
					post.setSource(sResult.getString("source"));
					// The literal "null" has exactly four characters, so the length test above
					// excludes it and empty values. getString still throws if the key is absent.
					if (sResult.getString("copyPost").length() > 4) {//如果不为null
																	// 或
																	// 者
																	// 空
						if (StringUtils.isNotEmpty(sResult.getString("copyPost"))) {
							// The nested post arrives as a string, so it is parsed a second time.
							// It reads fewer fields than the outer post and leaves parentId,
							// attachedLink and its own copyPost unset.
							JSONObject stResult = new JSONObject(sResult.getString("copyPost"));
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
							post.setCopyPost(tpost);
						}
					}
					myHomeList.add(post);
				}
				return myHomeList;
			}
		} catch (JSONException e) {
			// A failure in any element, including its nested copyPost, ends the loop. The posts
			// added before it are still returned.
			e.printStackTrace(System.out.append("LoginProtocal::转换JSON出错"));
		}
		return myHomeList;
	}
}
