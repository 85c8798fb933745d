/*
 * Reads the goods list from the "data" array of a JSON object into StrandsShopEntity items. The
 * server keys "title" and "coverImage" are stored through setName and setFace. The list is never
 * null: empty input gives an empty list, and a parse error keeps the goods read before it.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.StrandsShopEntity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去买买买获取商品列表
 */
public class StrandsShopProtocol extends BaseProtocol{

	@Override
	public List<StrandsShopEntity> parse() {
		List<StrandsShopEntity> strandsShopList = new ArrayList<StrandsShopEntity>();
		String returnData = this.returnData();
		// The whole raw response is logged at debug level before any parsing.
		Log.d("PGK_DD", "StrandsShopActivity_returnData --->"+returnData);
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		try {
			if(notEmpty){
				JSONObject strandsShopJ =new JSONObject(returnData);
				// "data" must be present and must be an array; otherwise a JSONException is thrown
				// and the list is returned empty.
				JSONArray strandsShopArrayJ = strandsShopJ.getJSONArray("data");
				for(int i=0;i<strandsShopArrayJ.length();i++){
					JSONObject sResult = strandsShopArrayJ.getJSONObject(i);
					StrandsShopEntity strandsShop = new StrandsShopEntity();
					strandsShop.setId(sResult.getInt("id"));//id
					strandsShop.setName(sResult.getString("title"));//商品名
					strandsShop.setFace(sResult.getString("coverImage"));//商品封面
					strandsShop.setDesc(sResult.getString("desc"));//商品描述
					strandsShop.setPrice(sResult.getDouble("price"));//商品价格
					strandsShopList.add(strandsShop);
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("StrandsShopProtocal::转换JSON出错"));
		}
		return strandsShopList;
	}

}
