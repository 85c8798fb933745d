/*
 * Turns the system-recommended topic array into strings wrapped in hash marks, so ["stocks", 42]
 * becomes "#stocks#" and "#42#". A null, empty, "null" or malformed response gives an empty list,
 * which is never null.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 接口说明 获得话题列表,系统推荐
 * 
 */
public class TopicsListProtocol extends BaseProtocol {
	
	@Override
	public List<String> parse() {		
		String returnData = returnData();
		List<String> list = new ArrayList<String>();
		if (returnData != null && returnData.length() != 0
				&& !returnData.equals("null")) {
			try {
				JSONArray result = new JSONArray(returnData);
				for(int i = 0;i<result.length();i++){
					list.add("#"+result.get(i)+"#");
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return list;
	}

}
