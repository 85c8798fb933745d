/*
 * Builds a map from six fixed keys (hourNewList, hourHotList, todayNewList, todayHotList,
 * weekNewList, weekHotList) to lists of Topic, each holding a label and a topicNumber. The reply
 * must be one JSON object, and each key's value is read as text and parsed again as an array. The
 * blocks run in that order, and a key enters the map only after its whole list is built, so a
 * caller must expect any key to be absent and get null for it.
 */
package com.quarizo.microinfo.protocol;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HotTopicProtocol
 * @Description:热门话题接口-协议类
 */
public class HotTopicProtocol extends BaseProtocol {
	@Override
	public HashMap<String, List<Topic>> parse() {
		String sResponse = returnData();
		// Returned as is for an empty reply, so the result is never null but may hold none of the
		// keys.
		HashMap<String, List<Topic>>hotTopicMap=new HashMap<String, List<Topic>>();
		List<Topic> hourNewListTopic=new ArrayList<Topic>();
		List<Topic> hourHotListTopic=new ArrayList<Topic>();
		List<Topic> todayNewListTopic=new ArrayList<Topic>();
		List<Topic> todayHotListTopic=new ArrayList<Topic>();
		List<Topic> weekNewListTopic=new ArrayList<Topic>();
		List<Topic> weekHotListTopic=new ArrayList<Topic>();
		
		if(StringUtils.isNotEmpty(sResponse)){
			try {
				JSONObject hotTopicJSON=new JSONObject(sResponse);
				
				// getString throws when the key is missing, which jumps to the catch and skips
				// this block and all later ones; an empty string value skips only this key.
				// Example: with todayNewList missing, the map holds at most hourNewList and
				// hourHotList.
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("hourNewList"))){
					// getString yields the array's JSON text, which is parsed back into an array
					// here; the five blocks below do the same.
					JSONArray hourNewJSONArray=new JSONArray(hotTopicJSON.getString("hourNewList"));
					for(int i=0 ;i<hourNewJSONArray.length();i++){
						JSONObject hourNewJSONObject=(JSONObject) hourNewJSONArray.opt(i);
						Topic hourNewTopic=new Topic();
						hourNewTopic.setLabel(hourNewJSONObject.getString("label"));
						// A missing label or topicNumber also throws to the catch and drops this
						// whole list, since put runs only after the loop.
						hourNewTopic.setTopicNumber(hourNewJSONObject.getInt("topicNumber"));
						hourNewListTopic.add(hourNewTopic);
					}
					// Example: a value of [{"label":"a","topicNumber":7}] puts a one-element list
					// with label a and number 7 under hourNewList, and a value of [] still puts an
					// empty list.
					hotTopicMap.put("hourNewList",hourNewListTopic);
				}
				
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("hourHotList"))){
					JSONArray hourHotJSONArray=new JSONArray(hotTopicJSON.getString("hourHotList"));
					for(int i=0 ;i<hourHotJSONArray.length();i++){
						JSONObject hourHotJSONObject=(JSONObject) hourHotJSONArray.opt(i);
						Topic hourHotTopic=new Topic();
						hourHotTopic.setLabel(hourHotJSONObject.getString("label"));
						hourHotTopic.setTopicNumber(hourHotJSONObject.getInt("topicNumber"));
						hourHotListTopic.add(hourHotTopic);
					}
					hotTopicMap.put("hourHotList",hourHotListTopic);
				}
				
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("todayNewList"))){
					JSONArray todayNewJSONArray=new JSONArray(hotTopicJSON.getString("todayNewList"));
					for(int i=0 ;i<todayNewJSONArray.length();i++){
						JSONObject todayNewJSONObject=(JSONObject) todayNewJSONArray.opt(i);
						Topic todayNewTopic=new Topic();
						todayNewTopic.setLabel(todayNewJSONObject.getString("label"));
						todayNewTopic.setTopicNumber(todayNewJSONObject.getInt("topicNumber"));
						todayNewListTopic.add(todayNewTopic);
					}
					hotTopicMap.put("todayNewList",todayNewListTopic);
				}
				
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("todayHotList"))){
					JSONArray todayHotJSONArray=new JSONArray(hotTopicJSON.getString("todayHotList"));
					for(int i=0 ;i<todayHotJSONArray.length();i++){
						JSONObject todayHotJSONObject=(JSONObject) todayHotJSONArray.opt(i);
						Topic todayHotTopic=new Topic();
						todayHotTopic.setLabel(todayHotJSONObject.getString("label"));
						todayHotTopic.setTopicNumber(todayHotJSONObject.getInt("topicNumber"));
						todayHotListTopic.add(todayHotTopic);
					}
					hotTopicMap.put("todayHotList",todayHotListTopic);
				}
				
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("weekNewList"))){
					JSONArray weekNewJSONArray=new JSONArray(hotTopicJSON.getString("weekNewList"));
					for(int i=0 ;i<weekNewJSONArray.length();i++){
						JSONObject weekNewJSONObject=(JSONObject) weekNewJSONArray.opt(i);
						Topic weekNewTopic=new Topic();
						weekNewTopic.setLabel(weekNewJSONObject.getString("label"));
						weekNewTopic.setTopicNumber(weekNewJSONObject.getInt("topicNumber"));
						weekNewListTopic.add(weekNewTopic);
					}
					hotTopicMap.put("weekNewList",weekNewListTopic);
				}
				if(StringUtils.isNotEmpty(hotTopicJSON.getString("weekHotList"))){
					JSONArray weekHotJSONArray=new JSONArray(hotTopicJSON.getString("weekHotList"));
					for(int i=0 ;i<weekHotJSONArray.length();i++){
						JSONObject weekHotJSONObject=(JSONObject) weekHotJSONArray.opt(i);
						Topic weekHotTopic=new Topic();
						weekHotTopic.setLabel(weekHotJSONObject.getString("label"));
						weekHotTopic.setTopicNumber(weekHotJSONObject.getInt("topicNumber"));
						weekHotListTopic.add(weekHotTopic);
					}
					hotTopicMap.put("weekHotList",weekHotListTopic);
				}
				
			} catch (JSONException e) {
				// After a failure, the map keeps whatever lists were put before it.
				e.printStackTrace(System.out.append("HotTopicProtocol::转换JSON出错"));
			}
		}
		return hotTopicMap;
	}
}
