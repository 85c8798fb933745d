/*
 * Parses a response object whose "data" array lists comments into MyCommentEntity objects, one per
 * element, in array order. Empty text gives an empty list. A parse failure returns whatever was
 * collected before it.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.MyCommentEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentListProtocol extends BaseProtocol {

	@Override
	public List<MyCommentEntity> parse() {
		List<MyCommentEntity> list = new ArrayList<MyCommentEntity>();
		String returnData = returnData();
		if (StringUtils.isNotEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				JSONArray commentListJ = jsonObject.getJSONArray("data");
				JSONObject myCommentJ;
				MyCommentEntity myCommentE;

				for (int i = 0; i < commentListJ.length(); i++) {
					myCommentJ = commentListJ.getJSONObject(i);

					myCommentE = new MyCommentEntity();
					myCommentE.setId(myCommentJ.getInt("id"));
					myCommentE.setContent(myCommentJ.getString("content"));
					// The key must match the response text exactly as "reviewUserId"; only the
					// setter spells the suffix differently.
					myCommentE.setReviewUserID(myCommentJ.getInt("reviewUserId"));
					myCommentE.setParentId(myCommentJ.getInt("parentId"));
					myCommentE.setReviewAvatar(myCommentJ.getString("reviewAvatar"));
					myCommentE.setReviewContent(myCommentJ.getString("reviewContent"));
					myCommentE.setReviewNickname(myCommentJ.getString("reviewNickname"));
					myCommentE.setAuthorNickname(myCommentJ.getString("authorNickname"));
					// createDate is read with getInt, so the value has to fit the int range.
					myCommentE.setCreateDate(myCommentJ.getInt("createDate"));
					myCommentE.setPostId(myCommentJ.getInt("postId"));
					myCommentE.setAuthorId(myCommentJ.getInt("authorId"));
					list.add(myCommentE);
				}

			} catch (JSONException e) {
				// Parsing stops at the first element with a missing or mistyped key, and earlier
				// comments remain in the list.
				e.printStackTrace(System.out.append("MyCommentListProtocol::转换JSON出错"));
			}
		}
		return list;
	}

}
