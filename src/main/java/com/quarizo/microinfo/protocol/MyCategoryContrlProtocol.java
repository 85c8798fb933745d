/*
 * Reads the integer statusCode from a JSON object response. It returns 0 when the text is empty,
 * is not a JSON object or lacks that key.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCategoryContrlProtocol extends BaseProtocol {

	@Override
	public Integer parse() {
		Integer result = 0;
		String returnData = returnData();
		if (StringUtils.isNotEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				result = jsonObject.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("MyCategoryContrlProtocol::转换JSON出错"));
			}
		}
		return result;
	}

}
