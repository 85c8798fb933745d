/*
 * Reads an XML chart document into a SotckChartEntity using Android's pull parser. The "l"
 * attribute of an "xs" element is split on "|" into an array of Doubles. Each "data" element
 * becomes a map keyed time, dqj, cjl, zd, jj and jj2, appended to a list. START_DOCUMENT creates
 * the entity and the list, and each END_TAG hands the current list and array to the entity. Any
 * exception is printed and ends parsing. A null response returns an empty entity.
 */
package com.quarizo.microinfo.protocol;

import android.util.Xml;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.SotckChartEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class StockChartProtocol extends BaseProtocol {

	@Override
	public SotckChartEntity parse() {
		// A missing response gives an empty chart, as the other protocols give an empty result.
		String returnDate = returnData();
		if (returnDate == null) {
			return new SotckChartEntity();
		}
		SotckChartEntity sce = null;
		List<Map<String, Object>> dataList = null;
		Double[] dimensionalitys = null;
		// 创建xml解析对象
		XmlPullParser parser = Xml.newPullParser();
		// 获取输入流
		// 添加一个能够在ByteArray中使用的ByteArrayInputStream。它允许 Byte中的字节作为InputStream中读取。
		InputStream inputStream = new ByteArrayInputStream(
				returnDate.getBytes());

		try {
			// 设置参数
			// 第一个参数：输入流
			// 第二个参数：编码格式
			parser.setInput(inputStream, null);
			// 获取当前的事件类型
			int eventType = parser.getEventType();
			// 是否解析完毕
			boolean isFinish = false;
			// 当事件类型不等于文档结束事件 and 解析没有完毕
			while ((eventType != XmlPullParser.END_DOCUMENT) && (!isFinish)) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 文档开始
					sce = new SotckChartEntity();
					dataList = new ArrayList<Map<String, Object>>();
					break;

				case XmlPullParser.START_TAG:// 标签开始
					// 获取标签名
					String parserName = parser.getName();
					if (parserName.equals("xs")) {
						// 获取指定属性的属性值
						String dStrs = parser.getAttributeValue(null, "l");
						// The pipe is escaped because split takes a regular expression. For
						// example, "1.5|2|3" gives three values: 1.5, 2.0 and 3.0. A part that is
						// not a number throws, and the exception ends the whole parse.
						String[] tdStrs = dStrs.split("\\|");
						dimensionalitys = new Double[tdStrs.length];
						for (int i = 0; i < tdStrs.length; i++) {
							dimensionalitys[i] = Double.parseDouble(tdStrs[i]);
						}
					}
					if (parserName.equals("data")) {
						// 创建数据项
						Map<String, Object> data = new HashMap<String, Object>();
						// 获取指定属性的属性值
						data.put("time",
								parser.getAttributeValue(null, "time"));
						// dqj and jj are stored as Double and cjl as Integer, while time, zd and
						// jj2 stay strings, so readers of the map must cast by key.
						data.put("dqj",
								Double.parseDouble(parser.getAttributeValue(
										null, "dqj")));
						data.put("cjl",
								Integer.parseInt(parser.getAttributeValue(null,
										"cjl")));
						data.put("zd",
								parser.getAttributeValue(null, "zd"));
						data.put("jj",
								Double.parseDouble(parser.getAttributeValue(
										null, "jj")));
						data.put("jj2", parser.getAttributeValue(null, "jj2"));
						dataList.add(data);
					}
					break;
				case XmlPullParser.END_TAG:// 标签结束
					// This is called at every closing tag rather than once at the end, so the
					// entity receives the list and the array as soon as the first element closes.
					sce.setDataList(dataList);
					sce.setDimensionalitys(dimensionalitys);
					break;

				}
				// 获取下一个事件类型
				// 下一个标签
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Catching Exception also covers NumberFormatException and a missing attribute, as
			// well as XML errors.
			e.printStackTrace();
		} finally {

			try {
				// 关闭输入流
				inputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This can be null if an exception is thrown before the START_DOCUMENT case runs, for
		// example in setInput.
		return sce;
	}
}
