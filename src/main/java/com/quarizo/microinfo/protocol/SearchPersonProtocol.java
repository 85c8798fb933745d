/*
 * Parses the person-search response from returnData() into a SearchUserEntityList. The response is
 * a JSON object: its "total" count is stored, and each item in its "userEntitys" array becomes a
 * SearchUserEntity, with the item's "tagsList" array copied into a list of strings. A null or
 * empty response returns an entity with neither the total nor the user list set. A JSONException
 * is printed, and the entity built up to that point is returned.
 */
package com.quarizo.microinfo.protocol;

import android.util.Log;

import com.quarizo.microinfo.base.BaseProtocol;
import com.quarizo.microinfo.entity.SearchUserEntity;
import com.quarizo.microinfo.entity.SearchUserEntityList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索人
 *
 */
public class SearchPersonProtocol extends BaseProtocol {

	@Override
	public SearchUserEntityList parse() {
		// The result is created before parsing, so callers always get a non-null object even when
		// the response is empty or malformed.
		SearchUserEntityList searchUserEntityList = new SearchUserEntityList();
		List<SearchUserEntity> sueList = new ArrayList<SearchUserEntity>();
		String returnData = this.returnData();
		boolean notEmpty = StringUtils.isNotEmpty(returnData);
		try {
			if(notEmpty){
				JSONObject jsonObject = new JSONObject(returnData);
				Log.d("DD", "jsonObject.length():"+jsonObject.length());
				// The total comes from the server, not from the array length, so it can be larger
				// than the number of users parsed here, for example a page of 10 out of 57.
				searchUserEntityList.setTotal(jsonObject.getLong("total"));				
				JSONArray jsonArray = jsonObject.getJSONArray("userEntitys");//返回一个，为数组变量JAVA对象(用户)
				if(jsonArray  != null){
					Log.d("DD", "jsonArray.length():"+jsonArray.length());
					for(int i=0;i<jsonArray.length();i++){
						// The cast expects every element of the array to be a JSON object.
						JSONObject userJsonObject = (JSONObject) jsonArray.opt(i);
						SearchUserEntity sue = new SearchUserEntity();
						sue.setId(userJsonObject.getInt("id"));//用户
						sue.setNickname(userJsonObject.getString("nickname"));//昵称;
						sue.setAvatar(userJsonObject.getString("avatar"));//头像;
						sue.setBlogNum(userJsonObject.getInt("blogNum"));//资讯总数;
						sue.setFansNum(userJsonObject.getInt("fansNum"));//粉丝总数;
						sue.setFollowNum(userJsonObject.getInt("followNum"));//关注总数;
						sue.setAboutMe(userJsonObject.getString("aboutMe"));//个人微博介绍;
						JSONArray tagsList = userJsonObject.getJSONArray("tagsList");
						if(tagsList!=null){
							List<String> list = new ArrayList<String>();
							for(int j=0;j<tagsList.length();j++){
								// Each tag is kept as its toString form, so a numeric tag 5 is
								// stored as "5".
								list.add(tagsList.opt(j).toString());
							}
							sue.setTagsList(list);
						}						
						sue.setWatchState(userJsonObject.getInt("watchState"));//是否关注;
						sueList.add(sue);
					}
				}
				// This runs only after the whole loop succeeds. If any user lacks a field, the
				// exception skips it, which leaves the user list unset while the total is already
				// set.
				searchUserEntityList.setUserEntitys(sueList);
			}			
		} catch (JSONException e) {
			e.printStackTrace(System.out.append("LoginProtocal::转换JSON出错"));
		}
		
		return searchUserEntityList;
	}

}
