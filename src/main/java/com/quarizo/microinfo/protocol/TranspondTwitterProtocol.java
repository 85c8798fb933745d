/*
 * Returns the forward response as an unread JSONObject. The result is null when returnData() is
 * null or empty, or when the text is not a valid JSON object; the parse error is only printed.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发资讯
 * 返回一个JSONObject
 * 
 */
public class TranspondTwitterProtocol extends BaseProtocol {
	
	@Override
	public Object parse() {
		JSONObject jsonObject = null;
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		if(notEmpty)
			try {
				jsonObject = new JSONObject(returnData);
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		return jsonObject;
	}

}
