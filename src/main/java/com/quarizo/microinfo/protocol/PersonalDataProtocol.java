/*
 * Parses a single JSON object describing a user profile into a UserInfoEntity, copying its text
 * fields, counts and watcher flag. It returns null when the text is empty or is not a JSON object.
 * Because the entity is created before its fields are read, a missing or mistyped field returns a
 * partly filled entity.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.UserInfoEntity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataProtocol extends BaseProtocol {

	@Override
	public UserInfoEntity parse() {
		UserInfoEntity userInfo = null;
		String returnData = returnData();
		if (StringUtils.isNotEmpty(returnData)) {
			try {
				JSONObject userJ = new JSONObject(returnData);
				// Logs the whole parsed object at debug level under the PGK_DD tag, before any
				// field is read.
				Log.d("PGK_DD", "PersonalDataActivity_userJ --->" + userJ);
				userInfo = new UserInfoEntity();
				userInfo.setId(userJ.getInt("id"));
				userInfo.setNickname(userJ.getString("nickname"));
				userInfo.setAvatar(userJ.getString("avatar"));
				userInfo.setCountry(userJ.getString("country"));
				userInfo.setCity(userJ.getString("city"));
				userInfo.setDistrict(userJ.getString("district"));
				userInfo.setAboutMe(userJ.getString("aboutMe"));
				userInfo.setBlogsCnt(userJ.getInt("blogsCnt"));
				userInfo.setFansCnt(userJ.getInt("fansCnt"));
				userInfo.setFollowCnt(userJ.getInt("followCnt"));
				userInfo.setTopicsCnt(userJ.getInt("topicsCnt"));
				userInfo.setStocksCnt(userJ.getInt("stocksCnt"));
				userInfo.setWatcher(userJ.getBoolean("watcher"));
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("PersonalDataProtocol::转换JSON出错"));
			}
		}
		return userInfo;
	}

}
