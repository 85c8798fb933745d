/*
 * Parses a top-level JSON array into a list of FriendEntity objects carrying id, avatar, nickname
 * and message.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.FriendEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FriendProtocol
 * @Description:记录的个人信息-协议类
 */
public class FriendProtocol extends BaseProtocol {
	/**
	 * 1.解析JSON
	 */
	@Override
	public List<FriendEntity> parse() {
		List<FriendEntity> lstFriend=new ArrayList<FriendEntity>();
		String sResponse = returnData();
		try {
			// A null or empty reply skips parsing and returns an empty list, never null.
			if(StringUtils.isNotEmpty(sResponse)){
				JSONArray array=new JSONArray(sResponse);
				for (int i = 0; i < array.length(); i++) {
					JSONObject sResult =  (JSONObject)array.opt(i);
					FriendEntity friendEnt=new FriendEntity();
					friendEnt.setId(sResult.getInt("id"));
					friendEnt.setAvatar(sResult.getString("avatar"));
					friendEnt.setNickname(sResult.getString("nickname"));
					friendEnt.setMessage(sResult.getString("message"));
					lstFriend.add(friendEnt);
				}
			}
			
		} catch (JSONException e) {
			// A missing field or malformed JSON ends the loop here; friends added before the
			// failure are still returned.
			e.printStackTrace(System.out.append("LoginProtocal::转换JSON出错"));
		}
		return lstFriend;
	}
}
