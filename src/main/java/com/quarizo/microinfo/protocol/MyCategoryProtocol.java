/*
 * Builds a list of category entities from a response object whose "data" array holds one object
 * per category. Array order is kept. Empty or unparsable text returns an empty list.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.CategoryEntity;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCategoryProtocol extends BaseProtocol {

	@Override
	public ArrayList<CategoryEntity> parse() {
		ArrayList<CategoryEntity> list = new ArrayList<CategoryEntity>();
		String returnData = returnData();
		if (StringUtils.isNotEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				// A missing or non-array "data" key throws here, before anything is added.
				JSONArray categoryArrayJ = jsonObject.getJSONArray("data");
				JSONObject categoryJ;
				CategoryEntity categoryE;

				for (int i = 0; i < categoryArrayJ.length(); i++) {
					categoryJ = categoryArrayJ.getJSONObject(i);

					categoryE = new CategoryEntity();
					categoryE.setId(categoryJ.getInt("id"));
					categoryE.setTitle(categoryJ.getString("title"));
					categoryE.setDesc(categoryJ.getString("desc"));
					categoryE.setCoverImage(categoryJ.getString("coverImage"));
					categoryE.setLatestInfo(categoryJ.getString("latestInfo"));
					list.add(categoryE);
				}

			} catch (JSONException e) {
				// Any element missing one of the five keys ends parsing. Categories added before
				// that element are still returned, so the list can be partial.
				e.printStackTrace(System.out.append("InformationsProtocol::转换JSON出错"));
			}
		}
		return list;
	}
}
