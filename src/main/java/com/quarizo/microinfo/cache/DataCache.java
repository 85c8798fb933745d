/*
 * Keeps session-wide state in one instance created when the class loads and reached through
 * getInstance: the logged-in user, the HTTP client, cached bitmaps, the user's friends, topics,
 * stocks and categories, draft post data and assorted flags. Callers read and write the public
 * fields directly. clear resets most of this for a new session but leaves the static isFrist,
 * exitFlag, internet, postEntity, cacheDir, the drafts and possServiceTime unchanged.
 */
package com.quarizo.microinfo.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.InfoState;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.StrandsShopEntity;
import com.quarizo.microinfo.entity.UserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

public class DataCache {

	/**
	 * Built once when the class loads, so getInstance never returns null and every caller shares
	 * this object.
	 */
	private static final DataCache DATE_CACHE = new DataCache();
	public static boolean isFrist=false;
	public boolean exitFlag=false;
	public HttpClient httpClient=null;
	public Boolean lastHttpState=null;
	public UserEntity user=null;
	public PostEntity postEntity=null;
	public HashMap<String, Bitmap> imgMap=new HashMap<String, Bitmap>();
	public List<FriendEntity> myPersonal=new ArrayList<FriendEntity>();
	public List<String> myTopic=new ArrayList<String>();
	public List<StocksForSbEntity> myStock=new ArrayList<StocksForSbEntity>();
	/**
	 * Starts as five false entries; clear replaces it with a new array whose first entry is true.
	 */
	public Boolean[] userMsgs = new Boolean[]{false,false,false,false,false};
	public boolean internet=false;
	public String draftMessage=null;
	public String draftAttachMedia = null;
	public Bitmap draftBitmap = null;
	public Boolean uploadImageScale=false;
	public Boolean downloadImageScale=false;
	/**
	 * After clear, this array, stockMsgsFlags and the two scale flags are null, so code that reads
	 * them after a clear must set them again first.
	 */
	public Boolean[] userMsgsFlags = new Boolean[]{true,false,false,false,false};
	public Boolean[] stockMsgsFlags = new Boolean[]{false,false};
	public long possServiceTime = 300000;
	public List<Context> activitys = new ArrayList<Context>();
	public File cacheDir=null;
	public List<CategoryEntity> myCategoryIdList=new ArrayList<CategoryEntity>();
	public Map<String,List<InformationEntity>> stockPageMap=new HashMap<String,List<InformationEntity>>();
	public List<CategoryEntity> serviceList=new ArrayList<CategoryEntity>();
	/**
	 * Starts as "0", but clear sets it to null rather than back to "0".
	 */
	public String latestId = "0";
	public List<StrandsShopEntity> strandsShopList = new ArrayList<StrandsShopEntity>();
	public HashMap<String,String> latstInfoId=new HashMap<String,String>();
	public List<InfoState> infoStateList = new ArrayList<InfoState>();

	/**
	 * Private, so DATE_CACHE stays the only instance.
	 */
	private DataCache(){

	}

	public static DataCache getInstance(){
		return DATE_CACHE;
	}

	public void clear(){
		httpClient=null;
		lastHttpState=null;
		user=null;
		imgMap.clear();
		myPersonal.clear();
		myTopic.clear();
		myStock.clear();
		strandsShopList.clear();
		userMsgs = new Boolean[]{true,false,false,false,false};
		activitys.clear();
		userMsgsFlags = null;
		stockMsgsFlags = null;
		uploadImageScale = null;
		downloadImageScale = null;
		myCategoryIdList.clear();
		stockPageMap.clear();
		latestId = null;
		latstInfoId.clear();
		serviceList.clear();
		infoStateList.clear();
	}

	/**
	 * Returns the stored array itself, so writing to its elements changes the cached flags
	 * directly; after clear it returns null.
	 */
	public Boolean[] getUserMsgsFlags() {
		return userMsgsFlags;
	}

	public void setUserMsgsFlags(Boolean[] userMsgsFlags) {
		this.userMsgsFlags = userMsgsFlags;
	}

	public Boolean[] getStockMsgsFlags() {
		return stockMsgsFlags;
	}

	public void setStockMsgsFlags(Boolean[] stockMsgsFlags) {
		this.stockMsgsFlags = stockMsgsFlags;
	}

}
