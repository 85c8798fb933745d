/*
 * Plain holder that pairs a list of chart points, each a map from field name to value, with an
 * array of axis values. Both are stored as given, and as a Double[] the array may hold null
 * elements.
 */
package com.quarizo.microinfo.entity;

import java.util.List;
import java.util.Map;

/**
 * The points of a stock chart read from /xml/data.jsp, with the axis values beside them.
 */
public class SotckChartEntity {

	private List<Map<String, Object>> dataList;
	private Double[] dimensionalitys;

	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}

	public Double[] getDimensionalitys() {
		return dimensionalitys;
	}

	public void setDimensionalitys(Double[] dimensionalitys) {
		this.dimensionalitys = dimensionalitys;
	}

}
