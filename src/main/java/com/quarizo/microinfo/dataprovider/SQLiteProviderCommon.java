/*
 * Reads and writes per-user SQLite tables for categories, watched stocks, information items and
 * read-state records, through a SQLiteTemplate built on a DatabaseHelper. The database is named
 * after the current user's id from DataCache, so each user gets a separate database, and
 * DataCache's user must be set before providerFactory is called. Every public method ends by
 * calling closeDB on the template. The bulk writers run their whole loop in one transaction, so a
 * list is committed at once. Each writer checks isExistsById before inserting, so a repeated list
 * either skips or updates rows and never adds them twice.
 */
package com.quarizo.microinfo.dataprovider;

import android.content.ContentValues;
import android.content.Context;

import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.InfoState;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;

import java.util.List;

public class SQLiteProviderCommon {
	
	private SQLiteTemplate dbTemplate;
	private DatabaseHelper dbHelper;

	private SQLiteProviderCommon() {
		
	}

	private SQLiteProviderCommon(Context c) {
		// The user id becomes the database name through String.valueOf; a user with id 42, for
		// example, opens the database "42". Version 1 is passed to the helper.
		dbHelper = new DatabaseHelper(c, String.valueOf(DataCache.getInstance().user.getId()), null, 1);
		dbTemplate = new SQLiteTemplate(dbHelper);
	}

	/**
	 * Each call builds a new helper and template; templates share one open helper per database.
	 */
	public static SQLiteProviderCommon providerFactory(Context c) {
		return new SQLiteProviderCommon(c);
	}

	public SQLiteTemplate getdbTemplate() {
		return dbTemplate;
	}
	
	public void createAllTable() {
		// The four CREATE TABLE statements come from the entity Table classes, and the stock table
		// they create must be the "t_stock" that the stock methods below name as a literal.
		String[] sqlStr = { CategoryEntity.Table.getCreateSQL(), StocksForSbEntity.Table.getCreateSQL(),InformationEntity.Table.getCreateSQL(), InfoState.Table.getCreateSQL() };
		dbTemplate.createDBTable(sqlStr);
		dbTemplate.closeDB();
	}
	
	public List<StocksForSbEntity> getMyStockList(){
		List<StocksForSbEntity> sfeList = dbTemplate.queryForList(new StocksForSbEntity.Table.StocksForSbRowMapper(),"t_stock",StocksForSbEntity.Table.getIndexColumns(), null, null, null, null, null, null);
		getdbTemplate().closeDB();
		return sfeList;
	}
	
	public List<CategoryEntity> getMyCategoryIdList(){
		List<CategoryEntity> ceList = dbTemplate.queryForList(new CategoryEntity.Table.CategoryRowMapper(),CategoryEntity.Table.TABLE_NAME,CategoryEntity.Table.getIndexColumns(), null, null, null, null, null, null);
		getdbTemplate().closeDB();
		return ceList;
	}
	
	/**
	 * 增加分类
	 * @param myCategoryIdList
	 */
	public void addCotegoryEntity(List<CategoryEntity> myCategoryIdList){
		// Calling setTransactionSuccessful before endTransaction commits every insert together; if
		// it is not reached, endTransaction rolls them all back.
		getdbTemplate().getDb(true).beginTransaction();
		for (CategoryEntity ce:myCategoryIdList) {
			ContentValues cv = new ContentValues();
			cv.put(CategoryEntity.Table.Columns.ID, ce.getId());
			cv.put(CategoryEntity.Table.Columns.TITLE, ce.getTitle());
			cv.put(CategoryEntity.Table.Columns.COVER_IMAGE, ce.getCoverImage());
			cv.put(CategoryEntity.Table.Columns.DESC, ce.getDesc());
			cv.put(CategoryEntity.Table.Columns.LATEST_INFO, ce.getLatestInfo());
			// Only ids not yet stored are inserted, so an existing category row keeps its old
			// title, description and cover. A duplicate id later in the same list is also skipped,
			// because the earlier insert is visible inside the transaction.
			if(!getdbTemplate().isExistsById(CategoryEntity.Table.TABLE_NAME, String.valueOf(ce.getId())))
				dbTemplate.insert(CategoryEntity.Table.TABLE_NAME, cv);
		}
		getdbTemplate().getDb(true).setTransactionSuccessful();
		getdbTemplate().getDb(true).endTransaction();
		getdbTemplate().closeDB();
	}
	
	public boolean removeCotegoryEntityById(String id) {
		// True only when deleteById reports at least one removed row; an unknown id gives false.
		boolean res = dbTemplate.deleteById(CategoryEntity.Table.TABLE_NAME, id) > 0;
		dbTemplate.closeDB();
		return res;
	}
	
	/**
	 * 增加收藏的股票
	 * @param myStockList
	 */
	public void addStockEntity(List<StocksForSbEntity> myStockList){
		getdbTemplate().getDb(true).beginTransaction();
		for (StocksForSbEntity stock:myStockList) {
			ContentValues cv = new ContentValues();
			cv.put("_id", stock.getId());
			cv.put("stock_name", stock.getStockName());
			cv.put("stock_code", stock.getStockCode());
			cv.put("stock_pinyin", stock.getStockPinyin());
			cv.put("current_price", stock.getCurrentPrice());
			cv.put("trends_desc", stock.getTrendsDesc());
			// Unlike the category writer, this updates a stock that is already stored with the new
			// values, so price and trend text refresh on each call.
			if(getdbTemplate().isExistsById("t_stock", String.valueOf(stock.getId())))
				dbTemplate.updateById("t_stock", String.valueOf(stock.getId()),cv);
			else dbTemplate.insert("t_stock", cv);
		}
		getdbTemplate().getDb(true).setTransactionSuccessful();
		getdbTemplate().getDb(true).endTransaction();
		getdbTemplate().closeDB();
	}
	
	public boolean removeStockEntityById(String id) {
		boolean res = dbTemplate.deleteById("t_stock", id) > 0;
		dbTemplate.closeDB();
		return res;
	}
	
	/**
	 * 增加分类信息
	 * @param informationList
	 */
	public void addInfoEntity(List<InformationEntity> informationList){
		getdbTemplate().getDb(true).beginTransaction();
		for (InformationEntity info:informationList) {
			ContentValues cv = new ContentValues();
			cv.put(InformationEntity.Table.Columns.ID, info.getId());
			cv.put(InformationEntity.Table.Columns.CONTENT, info.getContent());
			cv.put(InformationEntity.Table.Columns.DATE, info.getDate());
			cv.put(InformationEntity.Table.Columns.CATALOG_Id, info.getCatalogId());
			// New items start unread. Existing ids are skipped, so an item already stored keeps
			// whatever read flag it had.
			cv.put(InformationEntity.Table.Columns.IS_READ, 0);
			if(!getdbTemplate().isExistsById(InformationEntity.Table.TABLE_NAME, String.valueOf(info.getId())))
				dbTemplate.insert(InformationEntity.Table.TABLE_NAME, cv);
		}
		getdbTemplate().getDb(true).setTransactionSuccessful();
		getdbTemplate().getDb(true).endTransaction();
		getdbTemplate().closeDB();
	}
	
	public boolean removeInfoEntityById(String id) {
		boolean res = dbTemplate.deleteById(InformationEntity.Table.TABLE_NAME, id) > 0;
		dbTemplate.closeDB();
		return res;
	}
	
	/**
	 * 获取各栏目最大id
	 */
	public InformationEntity conditionSelectLatestId(String selection,String orderBy,String limit) {
		// Selection, order and limit are passed straight to the query. With orderBy "_id DESC" and
		// limit "1", it returns the matching item with the highest id, for example for the
		// selection "catalog_id=5".
		InformationEntity ie = dbTemplate.queryForObject(new InformationEntity.Table.InformationEntityMapper(),
				InformationEntity.Table.TABLE_NAME,
				InformationEntity.Table.getIndexColumns(), selection, null, null, null, orderBy, limit);
		getdbTemplate().closeDB();
		return ie;
	}
	
	/**	
	 * 获取各栏目最新消息列表
	 */
	public List<InformationEntity> getInformationList(String selection,String orderBy,String limit){
		// Runs the same query as above but returns every matching row as a list.
		List<InformationEntity> ieList = dbTemplate.queryForList(new InformationEntity.Table.InformationEntityMapper(),
				InformationEntity.Table.TABLE_NAME,
				InformationEntity.Table.getIndexColumns(), selection, null, null, null, orderBy, limit);
		getdbTemplate().closeDB();
		return ieList;
	}
	
	public void updateInfoEntity(List<InformationEntity> ieList){
		getdbTemplate().getDb(true).beginTransaction();
		for (InformationEntity info:ieList) {
			ContentValues cv = new ContentValues();
			cv.put(InformationEntity.Table.Columns.ID, info.getId());
			cv.put(InformationEntity.Table.Columns.CONTENT, info.getContent());
			cv.put(InformationEntity.Table.Columns.DATE, info.getDate());
			cv.put(InformationEntity.Table.Columns.CATALOG_Id, info.getCatalogId());
			// Writes every item as read (1). A missing item is inserted; a stored one has its
			// content, date and catalog overwritten as well.
			cv.put(InformationEntity.Table.Columns.IS_READ, 1);
			if(!getdbTemplate().isExistsById(InformationEntity.Table.TABLE_NAME, String.valueOf(info.getId())))
				dbTemplate.insert(InformationEntity.Table.TABLE_NAME, cv);
			else dbTemplate.updateById(InformationEntity.Table.TABLE_NAME, String.valueOf(info.getId()),cv);
		}
		getdbTemplate().getDb(true).setTransactionSuccessful();
		getdbTemplate().getDb(true).endTransaction();
		getdbTemplate().closeDB();
	}
	
	/**
	 * 删除所有的infoState
	 */
	public boolean deleteInfoState(){
		// Passes no field and no value. Returns true only if deleteByField reports at least one
		// removed row, so an empty table gives false.
		int num=dbTemplate.deleteByField(InfoState.Table.TABLE_NAME, null, null);
		getdbTemplate().closeDB();
		return num>0;
	}
	
	/**
	 * 修改分类已读，未读
	 * @param infoStates
	 */
	public void addInfoState(List<InfoState> infoStates){
		getdbTemplate().getDb(true).beginTransaction();
		for (InfoState info:infoStates) {
			ContentValues cv = new ContentValues();
			cv.put(InfoState.Table.Columns.ID,info.getId());
			// Each id is stored as read whatever the InfoState's own isRead value is, and ids
			// already present are left unchanged.
			cv.put(InfoState.Table.Columns.IS_READ, 1);
			if(!getdbTemplate().isExistsById(InfoState.Table.TABLE_NAME, String.valueOf(info.getId())))
				dbTemplate.insert(InfoState.Table.TABLE_NAME, cv);
		}
		getdbTemplate().getDb(true).setTransactionSuccessful();
		getdbTemplate().getDb(true).endTransaction();
		getdbTemplate().closeDB();
	}
	
	public List<InfoState> getInfoStateList() {
		// Reads all columns of every row, with no filter or ordering.
		List<InfoState> infoStateList = dbTemplate.queryForList(new InfoState.Table.InfoStateMapper(), InfoState.Table.TABLE_NAME,
				InfoState.Table.getIndexColumns(), null, null, null, null, null, null);
		getdbTemplate().closeDB();
		return infoStateList;
	}
}
