/*
 * Turns the server reply, a JSON array of post objects, into a LinkedList of PostEntity in array
 * order. Each entry may carry a nested forwarded post, which is read one level deep. An empty
 * reply gives an empty list.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.PostEntity;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBlogProtocol extends BaseProtocol {
	@Override
	public LinkedList<PostEntity> parse() {

		PostEntity post = null;

		JSONArray array = null;

		LinkedList<PostEntity> myHomeList = new LinkedList<PostEntity>();

		String returnData = returnData();

		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		try {
			if (notEmpty) {

				array = new JSONArray(returnData);

				for (int i = 0; i < array.length(); i++) {
					// Every element must be an object with all the listed fields; a missing field
					// makes getInt or getString throw.
					JSONObject sResult = (JSONObject) array.opt(i);

					post = new PostEntity();
					post.setId(sResult.getInt("id"));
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
					post.setStatus(sResult.getInt("status"));
					post.setUserId(sResult.getInt("userId"));
					// A copyPost value of four characters or fewer, such as an empty string or the
					// text null, is treated as no forwarded post. Longer text is parsed as a
					// separate JSON object.
					if (sResult.getString("copyPost").length() > 4
							&& StringUtils.isNotEmpty(sResult
									.getString("copyPost"))) { // 判断是否有转发
						JSONObject stResult = new JSONObject(
								sResult.getString("copyPost"));
						// The forwarded post's own copyPost is never read, so nesting stops at one
						// level.
						PostEntity tpost = new PostEntity();
						tpost.setAttachedLink(stResult
								.getString("attachedLink"));
						tpost.setId(stResult.getInt("id"));
						tpost.setAvatar(stResult.getString("avatar"));
						tpost.setNickname(stResult.getString("nickname"));
						tpost.setAttachments(stResult.getBoolean("attachments"));
						tpost.setDate(stResult.getInt("date"));
						tpost.setMessage(stResult.getString("message"));
						tpost.setCopyNums(stResult.getInt("copyNums"));
						tpost.setParentId(stResult.getInt("parentId"));
						tpost.setReviewNums(stResult.getInt("reviewNums"));
						tpost.setSource(stResult.getString("source"));
						tpost.setStatus(stResult.getInt("status"));
						tpost.setUserId(stResult.getInt("userId"));
						post.setCopyPost(tpost);

					}

					myHomeList.add(post);
				}

			}

		} catch (JSONException e) {
			// A JSONException stops the loop, and the method returns the posts already parsed
			// rather than null.
			e.printStackTrace(System.out.append("SearchBlogProtocol::转换JSON出错"));
		}

		return myHomeList;
	}
}
