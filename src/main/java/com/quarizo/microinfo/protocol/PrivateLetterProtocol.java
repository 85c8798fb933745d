/*
 * Parses a response object into PrivateLetterEntity objects, one per letter. The response's "data"
 * field holds a JSON array of letters. Each entity gets the sender, recipient, message and
 * creation time. Empty text, the literal "null" or an empty "data" value give an empty list. A
 * parse error returns the letters collected before it.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.PrivateLetterEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateLetterProtocol extends BaseProtocol {

	@SuppressWarnings("null")
	@Override
	public List<PrivateLetterEntity> parse() {
		String returnData = returnData();
		List<PrivateLetterEntity> privateLetterList = new ArrayList<PrivateLetterEntity>();
		if (returnData != null && returnData.length() != 0) {
			try {
				if (!returnData.equals("null")) {

					JSONObject jsonObject = new JSONObject(returnData);
					// getString turns the "data" value into text, and that text is then parsed
					// again as an array. A missing "data" key throws here and ends parsing.
					if (StringUtils.isNotEmpty(jsonObject.getString("data"))) {
						JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject allObject = (JSONObject) dataArray.opt(i);

							PrivateLetterEntity ple = new PrivateLetterEntity();
							ple.setId(allObject.getInt("id"));
							// Logs each letter id at debug level under tag A.
							Log.d("A", "ID:" + allObject.getInt("id"));
							// The keys touserId and later formUserId must match the response text
							// exactly, since getInt and getString throw on a missing key.
							ple.setTouserId(allObject.getInt("touserId"));
							ple.setToNickname(allObject.getString("toNickname"));
							ple.setToAvatar(allObject.getString("toAvatar"));
							ple.setFormUserId(allObject.getInt("formUserId"));
							ple.setFromNickname(allObject.getString("fromNickname"));
							ple.setFromAvatar(allObject.getString("fromAvatar"));
							ple.setMessage(allObject.getString("message"));
							ple.setCreateDate(allObject.getInt("createDate"));
							privateLetterList.add(ple);
						}
						return privateLetterList;
					}
				}
			} catch (JSONException e) {
				// Uses the same log prefix as the stock parser, so the printed text alone does not
				// tell the two apart.
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return privateLetterList;
	}
}
