/*
 * Converts the text from the inherited returnData() into a list of followed-stock entities. It
 * parses that text as a top-level JSON array and copies six fields from each element. Empty text
 * or the literal "null" yields an empty list. A parse error returns whatever entries were added
 * before it.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.StocksForSbEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionStockProtocol extends BaseProtocol {

	@SuppressWarnings("null")
	@Override
	public List<StocksForSbEntity> parse() {
		List<StocksForSbEntity> stocksForSBEntityList = new ArrayList<StocksForSbEntity>();

		String returnData = returnData();
		if (returnData != null && returnData.length() != 0) {
			try {
				// The four-character text "null" is treated the same as no data, so the list stays
				// empty.
				if (!returnData.equals("null")) {
					JSONArray result = new JSONArray(returnData);
					if (result != null) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject jsonObject = result.getJSONObject(i);
							StocksForSbEntity sfsbe = new StocksForSbEntity();
							sfsbe.setId(jsonObject.getInt("id"));
							sfsbe.setUserId(jsonObject.getInt("userId"));
							sfsbe.setStockCode(jsonObject.getString("stockCode"));
							sfsbe.setStockName(jsonObject.getString("stockName"));
							sfsbe.setTrendsDesc(jsonObject.getDouble("trendsDesc"));
							sfsbe.setCurrentPrice(jsonObject.getDouble("currentPrice"));
							stocksForSBEntityList.add(sfsbe);
						}
						return stocksForSBEntityList;

					}
				}

			} catch (JSONException e) {
				// A missing key or wrong value type in any element stops the loop, but entries
				// added before it stay in the returned list.
				e.printStackTrace(System.out.append("SendMessage::转换JSON出错"));
			}
		}
		return stocksForSBEntityList;

	}

}
