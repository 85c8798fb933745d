/*
 * Maps a login reply's statusCode to a UserEntity result: full user fields on 200, null on 40102,
 * id and active set to 0 on 40105, and a blank entity for any other code.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.UserEntity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LoginProtocal
 * @Description:用户登录接口-协议类
 */
public class LoginProtocal extends BaseProtocol{

	@Override
	public UserEntity parse() {
		String sResponse = returnData();
		UserEntity userE = null;
		// A null or empty reply returns null without parsing.
		if (StringUtils.isNotEmpty(sResponse)) {
			try {
			    JSONObject userJ = new JSONObject(sResponse);
				Log.d("PGK_LOG", "LoginActivity_statusCode --->"+userJ.optInt("statusCode"));
				// The entity exists before statusCode is read, so a reply without statusCode ends
				// in the catch and still returns this blank entity rather than null.
				userE = new UserEntity();
				switch (userJ.getInt("statusCode")) {
				case 200:	//返回用户登录的信息
					if(userJ.getString("data") != null){
						// data is read as text and parsed again; if a field is missing, the fields
						// set before it stay, and the partly filled entity is returned.
						JSONObject userJO = new JSONObject(userJ.getString("data"));
						userE.setId(userJO.getInt("id"));
						userE.setActive(userJO.getInt("active"));
						userE.setNickname(userJO.getString("nickname"));
						userE.setUsername(userJO.getString("username"));
						userE.setPassword(userJO.getString("password"));
						userE.setAuthkey(userJO.getString("authkey"));
					}
					break;
				case 40102://返回UserEntity类型为空
					userE = null;
					break;
				case 40105:
					userE.setId(0);
					userE.setActive(0);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("LoginProtocal::转换JSON出错"));
			}
		}
		return userE;
	}
}
