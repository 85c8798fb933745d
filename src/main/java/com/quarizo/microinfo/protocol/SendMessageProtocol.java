/*
 * Hands back the send-message response as a raw JSONObject without reading any field. The result
 * is null when returnData() is null or empty, or when the text fails to parse as a JSON object.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送信息
 *	返回一个 Object类型
 * 
 */
public class SendMessageProtocol extends BaseProtocol {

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
