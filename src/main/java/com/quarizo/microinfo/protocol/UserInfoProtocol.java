/*
 * Parses the user-info response from returnData() into three entity lists and returns them inside
 * one outer list. Catalog entries (CategoryEntity) come first, then stock entries
 * (StocksForSbEntity), then shop entries (StrandsShopEntity). Callers can only tell the lists
 * apart by position. Each inner list is appended to the outer list only after its whole JSON array
 * has been read. A JSONException therefore stops parsing and returns whatever lists were already
 * complete.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的股证项目-用户信息
 */
public class UserInfoProtocol extends BaseProtocol {

	@Override
	public ArrayList<ArrayList<Object>> parse(){
		// Index 0 holds catalogs, 1 stocks and 2 shop entries; every inner list is typed
		// ArrayList<Object>, so callers must cast each element to the matching entity class.
		ArrayList<ArrayList<Object>> allList = new  ArrayList<ArrayList<Object>>();
		//我的股证
		ArrayList<Object> myStocklist = new ArrayList<Object>();
		//我的专栏
		ArrayList<Object> myCataloglist = new ArrayList<Object>();
		//股证铺
		ArrayList<Object> strandsShopList = new ArrayList<Object>();
		
		JSONObject userJ = null;
		//用户返回值
		String jsInfo = returnData();
		// StringUtils.isNotEmpty is false for null and "", in which case nothing is parsed and an
		// empty outer list is returned, never null.
		boolean notEmpty = StringUtils.isNotEmpty(jsInfo);
		try {
			if(notEmpty){
				userJ = new JSONObject(jsInfo);
				
				/**
				 * 获取专栏信息
				 */
				JSONArray myCatalogArray = userJ.getJSONArray("myCatalog");
				// getJSONArray throws JSONException when the key is missing or not an array, which
				// skips this list and both later ones.
				for(int i =0; i<myCatalogArray.length();i++){
					JSONObject js = myCatalogArray.getJSONObject(i);
					CategoryEntity ce = new CategoryEntity();
					ce.setId(js.getInt("id"));
					ce.setTitle(js.getString("title"));
					ce.setDesc(js.getString("desc"));
					ce.setCoverImage(js.getString("coverImage"));
					ce.setLatestInfo(js.getString("latestInfo"));

					myCataloglist.add(ce);
				}
				// If a later array fails to parse, the outer list keeps only the lists finished so
				// far; for example, an error inside "myStock" returns a list of size 1 holding
				// just the catalogs.
				allList.add(myCataloglist);
				Log.d("ccc", "1 "+allList.size());
				
				/**
				 * 获取我的股证信息
				 */
				JSONArray myStockArray = userJ.getJSONArray("myStock");
				for(int i =0; i<myStockArray.length();i++){
					StocksForSbEntity sfsbe = new StocksForSbEntity();
					JSONObject js = myStockArray.getJSONObject(i);
					
					sfsbe.setId(js.getInt("id"));
					sfsbe.setUserId(js.getInt("userId"));
					sfsbe.setStockCode(js.getString("stockCode"));
					sfsbe.setStockName(js.getString("stockName"));
					// getDouble also accepts a numeric string, but throws JSONException for any
					// other text.
					sfsbe.setTrendsDesc(js.getDouble("trendsDesc"));
					sfsbe.setCurrentPrice(js.getDouble("currentPrice"));
					myStocklist.add(sfsbe);
				}
				allList.add(myStocklist);
				Log.d("ccc", "2 "+allList.size());
				
				/**
				 * 获取股证铺信息
				 */
				JSONArray catalogListArray = userJ.getJSONArray("catalogList");
				for(int i =0; i<catalogListArray.length();i++){
					JSONObject js = catalogListArray.getJSONObject(i);
					
					StrandsShopEntity sse = new StrandsShopEntity();
					sse.setId(js.getInt("id"));
					// Shop entries read the same "title" and "coverImage" keys as catalog entries,
					// but store them as name and face.
					sse.setName(js.getString("title"));
					sse.setFace(js.getString("coverImage"));
					sse.setDesc(js.getString("desc"));
					
					strandsShopList.add(sse);
				}
				allList.add(strandsShopList);
				Log.d("ccc", "3 "+allList.size());
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("InformationsProtocol::转换JSON出错"));
		}
		// On a parse error the result can hold 0, 1 or 2 lists, so check its size before indexing.
		return allList;
	}
}
