/*
 * Parses the reply text into a JSONObject for the caller, or gives null when there is nothing
 * usable.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Title: AddStockProtocol.java
 * @Description:添加股票协议类
 */
public class AddStockProtocol extends BaseProtocol {
	@Override
	public Object parse() {
		String sResponse = returnData();
		JSONObject result = null;
		if (sResponse != null && sResponse.length() != 0
				&& !sResponse.equals("null")) {
			try {
				// Null, empty, the literal text "null" and unparsable text all leave result null,
				// so callers must check for it.
				result = new JSONObject(sResponse);
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return result;
	}
}
