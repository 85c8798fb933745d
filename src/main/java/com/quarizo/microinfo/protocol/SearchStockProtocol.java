/*
 * Parses the stock-search response into StocksForSbEntity items holding id, code, name and pinyin.
 * The response is a top-level JSON array. The list returned is never null: a null, empty, "null"
 * or malformed response gives an empty list.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.StocksForSbEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 搜索股票
 * 
 * 接口说明 获得搜索结果
 * 
 */
public class SearchStockProtocol extends BaseProtocol {

	@Override
	public List<StocksForSbEntity> parse() {
		List<StocksForSbEntity> stocksForSBEntityList = new ArrayList<StocksForSbEntity>();
		String returnData = returnData();
		
		// The literal text "null" is treated like an empty body, so it is never handed to the JSON
		// parser.
		if (returnData != null && returnData.length() != 0 && !returnData.equals("null")) {
			try {
				JSONArray result = new JSONArray(returnData);
				if (result != null) {
					for(int i = 0;i<result.length();i++){
						JSONObject jsonObject = result.getJSONObject(i);
						StocksForSbEntity sfsbe = new StocksForSbEntity();
						sfsbe.setId(jsonObject.getInt("id"));
						sfsbe.setStockCode(jsonObject.getString("stockCode"));
						sfsbe.setStockName(jsonObject.getString("stockName"));
						sfsbe.setStockPinyin(jsonObject.getString("stockPinyin"));
						// Items are appended as they are parsed, so after a JSONException the
						// returned list keeps the stocks that came before the failing element.
						stocksForSBEntityList.add(sfsbe);
					}				
					return stocksForSBEntityList;
				}
			} catch (JSONException e) {
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}

		
		return stocksForSBEntityList;
	}

}
