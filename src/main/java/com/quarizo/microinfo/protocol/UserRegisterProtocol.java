/*
 * Turns the registration response from returnData() into a JSONObject, returning null when the
 * response is null, empty, the literal text "null", or invalid JSON.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterProtocol extends BaseProtocol{
	
	@Override
	public JSONObject parse(){
		JSONObject userJ = null;
		String jsInfo = returnData();
		// The text "null" counts as no data, so no parse is attempted for it.
		boolean hasData = (jsInfo != null && jsInfo.length() != 0 && !jsInfo.equals("null"));
		try {
			if(hasData){
				userJ = new JSONObject(jsInfo);
				Log.d("PGK_DD", "UserRegisterActivity_userJ --->"+userJ);
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
		}
		return userJ;
	}

}
