/*
 * Parses the server reply into a JSONObject. It returns null when the reply is empty or not valid
 * JSON, printing the error to standard output.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewProtocol extends BaseProtocol {

	@Override
	public JSONObject parse() {

		String returnData = returnData();

		JSONObject result = null;

		if (StringUtils.isNotEmpty(returnData)) {
			try {
				result = new JSONObject(returnData);
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("ReviewProtocol::转换JSON出错"));
			}
		}
		return result;
	}
}
