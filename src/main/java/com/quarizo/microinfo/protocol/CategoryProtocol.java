/*
 * Reads a reply of the form {"data":[...]} into a list of CategoryEntity, one per array element,
 * carrying id, title and newsCount.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CategoryProtocol
 * @Description:目录接口-协议类
 */
public class CategoryProtocol extends BaseProtocol {

	@Override
	public List<CategoryEntity> parse() {
		List<CategoryEntity> listCategoryEntity = new ArrayList<CategoryEntity>();

		String sResponse = this.returnData();
		// A null or empty reply skips parsing and returns the empty list, never null.
		if (StringUtils.isNotEmpty(sResponse)) {
			try {
				JSONObject responseO = new JSONObject(sResponse);
				
				// A missing "data" key or a missing id, title or newsCount throws into the catch,
				// and entries parsed before that are still returned. Example:
				// {"data":[{"id":3,"title":"A","newsCount":5}]} yields one entity with id 3, title
				// A and notification sum 5.
				JSONArray categoryArrayJ=responseO.getJSONArray("data");
				
				for(int i=0;i<categoryArrayJ.length();i++){
					JSONObject categoryJ=categoryArrayJ.getJSONObject(i);
					
					CategoryEntity  categoryE = new CategoryEntity();

					categoryE.setId(categoryJ.getInt("id"));
					categoryE.setTitle(categoryJ.getString("title"));
					categoryE.setNotifactionSum(categoryJ.getInt("newsCount"));
					
					
					listCategoryEntity.add(categoryE);
				}
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("InformationsProtocol::转换JSON出错"));
			}
		}
		return listCategoryEntity;
	}

}
