/*
 * Parses a top-level JSON array of reviews into ReviewEntity objects, each given a UserEntity that
 * holds only the commenter's id and nickname.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommentListProtocol
 * @Description:评论列表接口-协议类
 */
public class CommentListProtocol extends BaseProtocol {
	@Override
	public List<ReviewEntity> parse() {
		String sResponse = returnData();
		List<ReviewEntity> lstReview=new ArrayList<ReviewEntity>();
		JSONArray array;
		// A null or empty reply returns the empty list at once.
		if(StringUtils.isEmpty(sResponse))
			return lstReview;
		try {
			array=new JSONArray(sResponse);
			for (int i = 0; i < array.length(); i++) {
				JSONObject sResult =  (JSONObject)array.opt(i);
				ReviewEntity mReview=new ReviewEntity();
				mReview.setId(sResult.getInt("id"));
				mReview.setParentId(sResult.getInt("parentId"));
				mReview.setPostId(sResult.getInt("postId"));
				mReview.setReviewContent(sResult.getString("reviewContent"));
				mReview.setCreateDate(sResult.getInt("createDate"));
				mReview.setStatus(sResult.getInt("status"));
				mReview.setUserId(sResult.getInt("userId"));
				
				// getString gives the JSON text of "user" whether it holds a nested object or a
				// string containing one, and that text is parsed again here.
				String sUserJson=sResult.getString("user");
				JSONObject userObject = new JSONObject(sUserJson);
				
				UserEntity user=new UserEntity();
				user.setId(userObject.getInt("id"));
				user.setNickname(userObject.getString("nickname"));
				
				mReview.setUser(user);
				
				lstReview.add(mReview);
			}
		} catch (JSONException e) {
			// A missing field or bad JSON stops the loop, and the reviews already added are
			// returned.
			e.printStackTrace();
		}
		return lstReview;
	}
}
