/*
 * Reads a JSON array of system-message flags into a Boolean[5], one flag per position. A null or
 * empty response, or text that is not a JSON array, gives null. If the array has fewer than five
 * entries, reading stops at the first missing one; with three entries, positions 0 to 2 are filled
 * and 3 and 4 stay null.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 系统信息
 */
public class SystemMessageProtocol extends BaseProtocol {

	@Override
	public Boolean[] parse() {
		Boolean[] sysMsg = null;
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		try {
			if (notEmpty) {
				JSONArray sysMsgJ = new JSONArray(returnData);
				Boolean[] boolList = new Boolean[5];
				sysMsg = boolList;
				// getBoolean also accepts the strings "true" and "false" in place of JSON
				// booleans.
				boolList[0] = sysMsgJ.getBoolean(0);				
				boolList[1] = sysMsgJ.getBoolean(1);
				boolList[2] = sysMsgJ.getBoolean(2);
				boolList[3] = sysMsgJ.getBoolean(3);
				boolList[4] = sysMsgJ.getBoolean(4);				
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("SystemMessageProtocol::转换JSON出错"));
		}
		return sysMsg;
	}
}
