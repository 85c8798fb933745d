/*
 * Returns the publish/reply response as an unread JSONObject for the caller to inspect. The result
 * is null when returnData() is null or empty, or when the text is not a valid JSON object; in that
 * case the parse error is only printed.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回一个 JSONObject
 * 
 * 接口说明 发布/回复资讯
 * 
 */
public class SendBlogProtocal extends BaseProtocol {

	@Override
	public Object parse() {
		JSONObject jsonObject = null;
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		if(notEmpty)
			try {
				jsonObject = new JSONObject(returnData);
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendBlogProtocal::转换JSON出错"));
			}
		return jsonObject;
	}

}
