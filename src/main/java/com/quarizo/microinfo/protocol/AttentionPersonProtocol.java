/*
 * Turns the reply text into a JSONObject, returning null when the reply is absent or not a JSON
 * object.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AttentionPersonProtocol
 * @Description:关注指定的人相关协议类
 */
public class AttentionPersonProtocol extends BaseProtocol {
	@Override
	public Object parse() {
		String responseData = returnData();
		JSONObject result = null;
		if (responseData != null && responseData.length() != 0
				&& !responseData.equals("null")) {
			try {
				result = new JSONObject(responseData);
			} catch (JSONException e) {
				// System.out.append returns the stream, so the marker text is written first and
				// the stack trace follows it on standard output.
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return result;
	}

}
