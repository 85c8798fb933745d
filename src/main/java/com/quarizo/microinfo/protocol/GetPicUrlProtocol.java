/*
 * Parses the reply to an image upload into a JSONObject, or returns null when it is empty or not
 * an object.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Title: GetPicUrlProtocol.java
 * @Description:上传图片获取图片URL协议类
 */
public class GetPicUrlProtocol extends BaseProtocol {
	@Override
	public JSONObject parse() {
		String sResponse = returnData();
		JSONObject result = null;
		// Only null and empty text are screened here; any other text that is not a JSON object,
		// "null" included, ends in the catch and leaves null.
		if (StringUtils.isNotEmpty(sResponse)) {
			try {
				result = new JSONObject(sResponse);
				
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("GetPicUrlProtocol::转换JSON出错"));
			}
		}
		return result;
	}
}
