/*
 * Maps one stock-detail JSON object onto a StockDetailEntity. The id, the category and the
 * upper/down/zero counts are read as ints. Prices, changes, volumes, handover, swing and
 * quantityrelative are read as doubles. The code, names, pinyin and operateScope are read as
 * strings. A null or empty response gives null. Every key is read with a strict getter, so a
 * missing or mistyped key throws JSONException; the error is printed and the partly filled entity
 * is returned.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.StockDetailEntity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求股票信息
 */
public class StockDetailProtocol extends BaseProtocol{

	@Override
	public StockDetailEntity parse() {
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		StockDetailEntity stockDetailEntity = null;
		try {
			if(notEmpty){
				JSONObject stockDetailJ = new JSONObject(returnData);
				// The entity is created before the first field is read, so after an exception the
				// caller gets only the fields read before the failing key.
				stockDetailEntity = new StockDetailEntity();
				stockDetailEntity.setId(stockDetailJ.getInt("id"));//编号
				stockDetailEntity.setCategoryId(stockDetailJ.getInt("categoryId"));//所属种类
				stockDetailEntity.setStockCode(stockDetailJ.getString("stockCode"));//股票代码
				stockDetailEntity.setStockName(stockDetailJ.getString("stockName"));//股票名称
				// getDouble also accepts numeric strings, so a value sent as "12.5" is read as
				// 12.5.
				stockDetailEntity.setCurrentPrice(stockDetailJ.getDouble("currentPrice"));//当前价格
				stockDetailEntity.setYesterdayPrice(stockDetailJ.getDouble("yesterdayPrice"));//昨日价格
				stockDetailEntity.setStartPrice(stockDetailJ.getDouble("startPrice"));//开盘价格
				stockDetailEntity.setMaxPrice(stockDetailJ.getDouble("maxPrice"));//最高价格
				stockDetailEntity.setMinPrice(stockDetailJ.getDouble("minPrice"));//最低价格
				stockDetailEntity.setTrends(stockDetailJ.getDouble("trends"));//涨跌金额
				stockDetailEntity.setTrendsDesc(stockDetailJ.getDouble("trendsDesc"));//涨跌幅度
				stockDetailEntity.setTurnOver(stockDetailJ.getDouble("turnOver"));//成交数量
				stockDetailEntity.setTurnOverMoney(stockDetailJ.getDouble("turnOverMoney"));//成交金额
				stockDetailEntity.setStockPinyin(stockDetailJ.getString("stockPinyin"));//搜索字段
				stockDetailEntity.setStockPinyinFull(stockDetailJ.getString("stockPinyinFull"));//全拼
				stockDetailEntity.setHandover(stockDetailJ.getDouble("handover"));//交换
				stockDetailEntity.setSwing(stockDetailJ.getDouble("swing"));//摆动
				stockDetailEntity.setQuantityrelative(stockDetailJ.getDouble("quantityrelative"));//数量相对
				// These three are read as ints; getInt truncates a fractional value, so 3.7
				// becomes 3.
				stockDetailEntity.setUpper(stockDetailJ.getInt("upper"));
				stockDetailEntity.setDown(stockDetailJ.getInt("down"));
				stockDetailEntity.setZero(stockDetailJ.getInt("zero"));
				stockDetailEntity.setOperateScope(stockDetailJ.getString("operateScope"));//经营范围
				
			}
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("StockDetailProtocol::转换JSON出错"));
		}
		return stockDetailEntity;
	}

}
