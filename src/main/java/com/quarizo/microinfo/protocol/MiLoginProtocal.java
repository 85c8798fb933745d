/*
 * Parses a login reply into a UserEntity holding only the user id and authkey, returned only when
 * statusCode equals Constant.SERVICE_STATE_EXECUTE_SUCCEED, and null otherwise.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.utils.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Title: MiLoginProtocal.java
 * @Description:登录协议类
 */
public class MiLoginProtocal extends BaseProtocol {

	@Override
	public UserEntity parse() {
		String sResponse = returnData();
		UserEntity result = null;
		if (sResponse != null && sResponse.length() != 0
				&& !sResponse.equals("null")) {
			try {
				JSONObject returnJSON = new JSONObject(sResponse);
				JSONObject resultJSON = null;
				// data is parsed before statusCode is checked, so a reply whose data is missing or
				// not an object yields null whatever its status.
				resultJSON = new JSONObject(returnJSON.getString("data"));
				if (returnJSON.getInt("statusCode") == Constant.SERVICE_STATE_EXECUTE_SUCCEED) {
					result = new UserEntity();
					result.setId(resultJSON.getInt("userId"));
					result.setAuthkey(resultJSON.getString("authkey"));
				}
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return result;
	}

}
