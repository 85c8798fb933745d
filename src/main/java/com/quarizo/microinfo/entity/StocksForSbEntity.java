/*
 * Stock row for the user's watched stocks, carried as a Serializable bean, together with a nested
 * Table that describes how the same row is stored in SQLite. Table.getCreateSQL and getDropSQL
 * build the schema scripts for t_stock from the names in Columns. StocksForSbRowMapper turns each
 * row of a Cursor from SQLiteTemplate back into an entity. mapRow fills id, code, name, trendsDesc
 * and currentPrice. userId has no column, so it is never persisted.
 */
package com.quarizo.microinfo.entity;

import android.database.Cursor;

import com.quarizo.microinfo.dataprovider.SQLiteTemplate;

import java.io.Serializable;

/**
 * <p>我的股票</p>
 */
public class StocksForSbEntity implements Serializable {
	private static final long serialVersionUID = 3988336016121939418L;
	private Integer id;	// id
	private String stockCode;	// 股票代码
	private String stockName;	// 股票名称
	private Double trendsDesc;	// 涨跌
	private String stockPinyin;
	private Integer userId; // userId
	private Double currentPrice;
	
	public String getStockPinyin() {
		return stockPinyin;
	}
	public void setStockPinyin(String stockPinyin) {
		this.stockPinyin = stockPinyin;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String stockName) {
		this.stockName = stockName;
	}
	public Double getTrendsDesc() {
		return trendsDesc;
	}
	public void setTrendsDesc(Double trendsDesc) {
		this.trendsDesc = trendsDesc;
	}
	
	public Double getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(Double currentPrice) {
		this.currentPrice = currentPrice;
	}



	/**
	 * Only the column names in Columns tie the SQL scripts to the row mapper, so any rename has to
	 * be made there.
	 */
	public static class Table {
		/** The table name. */
		public static final String TABLE_NAME = "t_stock";
		  /**
		   * Returns the CREATE TABLE script for <tt>t_stock</tt> table.
		   */
		  public static String getCreateSQL() {
			    // The table name goes in first and "CREATE TABLE " is added at return, which gives
			    // "CREATE TABLE t_stock( _id INTEGER PRIMARY KEY, stock_code TEXT , stock_name
			    // TEXT, trends_desc TEXT, current_price TEXT, stock_pinyin TEXT );". The numeric
			    // price and change are declared TEXT.
			    StringBuffer sql = new StringBuffer();
			    sql.append(TABLE_NAME);
			    sql.append("( ");
			    sql.append(Columns.ID);
			    sql.append(" INTEGER PRIMARY KEY, ");
			    sql.append(Columns.STOCK_CODE);
			    sql.append(" TEXT , ");
			    sql.append(Columns.STOCK_NAME);
			    sql.append(" TEXT, ");
			    sql.append(Columns.TRENDS_DESC);
			    sql.append(" TEXT, ");
			    sql.append(Columns.CURRENT_PRICE);
			    sql.append(" TEXT, ");
			    sql.append(Columns.STOCK_PINYIN);
			    sql.append(" TEXT );");
			    return "CREATE TABLE " + sql.toString();
		  }
		  /**
		   * Returns the DROP TABLE script for <tt>t_stock</tt> table.
		   */
		  public static String getDropSQL() {
		    // There is no IF EXISTS, so SQLite raises an error when t_stock is absent; run this
		    // only when the table exists.
		    return "DROP TABLE " + TABLE_NAME;
		  }
		  /** All index columns. */
		  public static String[] getIndexColumns() {
		    // Five of the six columns are listed here; stock_pinyin is not among them.
		    return new String[] {
		        Columns.ID,
		        Columns.STOCK_CODE,
		        Columns.STOCK_NAME,
		        Columns.TRENDS_DESC,
		        Columns.CURRENT_PRICE
		    };
		  }
		  /**
		   * ID uses "_id", the name that Android's cursor adapters require for the row id column.
		   */
		  public static class Columns {
			    /** ID. */
			    public static final String ID = "_id";
			    /** 股票代码 */
			    public static final String STOCK_CODE = "stock_code";
			    /** 股票名称. */
			    public static final String STOCK_NAME = "stock_name";
			    /** 涨跌. */
			    public static final String TRENDS_DESC = "trends_desc";
			    /** 价格. */
			    public static final String CURRENT_PRICE = "current_price";
			    
			    /** 简拼. */
			    public static final String STOCK_PINYIN = "stock_pinyin";
			    
		  }
		  
		  /**
		   * SQLiteTemplate calls this once per cursor row; the cursor is already positioned, so
		   * mapRow only reads values.
		   */
		  public static class StocksForSbRowMapper implements SQLiteTemplate.RowMapper<StocksForSbEntity> {
			    @Override
			    public StocksForSbEntity mapRow(Cursor cursor, int rowNum) {
			      StocksForSbEntity sfe = new StocksForSbEntity();
			      // The cursor must project every column read here: getColumnIndex returns -1 for
			      // an absent name, and the get call with -1 then fails.
			      sfe.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
			      sfe.setStockCode(cursor.getString(cursor.getColumnIndex(Columns.STOCK_CODE)));
			      sfe.setStockName(cursor.getString(cursor.getColumnIndex(Columns.STOCK_NAME)));
			      // SQLite converts the stored TEXT to a double. The round trip through String and
			      // back yields the same value: a stored "12.5" gives 12.5.
			      sfe.setTrendsDesc(Double.valueOf(String.valueOf(cursor.getDouble(cursor.getColumnIndex(Columns.TRENDS_DESC)))));
			      sfe.setCurrentPrice(Double.valueOf(String.valueOf(cursor.getDouble(cursor.getColumnIndex(Columns.CURRENT_PRICE)))));
			      return sfe;
			    }
			  }
	}
}
