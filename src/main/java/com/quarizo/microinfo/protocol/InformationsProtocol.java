/*
 * Reads a reply of the form {"data":[...]} into a list of InformationEntity, one per element, with
 * id, content, date and catalogId.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.InformationEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: InformationsProtocol
 */
public class InformationsProtocol extends BaseProtocol {
	@Override
	public List<InformationEntity> parse() {
		
		List<InformationEntity> listInformationEntity = new ArrayList<InformationEntity>();

		String sResponse = this.returnData();
		// A null or empty reply returns the empty list, never null.
		if (StringUtils.isNotEmpty(sResponse)) {
			try {
				JSONObject responseO = new JSONObject(sResponse);
				
				// A missing "data" array or a missing field in any element throws into the catch,
				// so only the entries before the failure are returned. Example:
				// {"data":[{"id":9,"content":"x","date":100,"catalogId":2}]} gives one entity with
				// date 100 as an int.
				JSONArray infoArrayJ=responseO.getJSONArray("data");
				
				for(int i=0;i<infoArrayJ.length();i++){
					JSONObject infoJ=infoArrayJ.getJSONObject(i);
					
					InformationEntity  infoE = new InformationEntity();

					infoE.setId(infoJ.getInt("id"));
					infoE.setContent(infoJ.getString("content"));
					infoE.setDate(infoJ.getInt("date"));
					infoE.setCatalogId(infoJ.getInt("catalogId"));
					
					listInformationEntity.add(infoE);
				}
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("InformationsProtocol::转换JSON出错"));
			}
		}
		return listInformationEntity;
	}
}
