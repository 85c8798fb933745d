/*
 * Holds a read flag for one item id and defines the t_infostate table and its cursor mapper, which
 * SQLiteProviderCommon uses.
 */
package com.quarizo.microinfo.entity;

import android.database.Cursor;

import com.quarizo.microinfo.dataprovider.SQLiteTemplate;

public class InfoState {
	private int id;
	/**
	 * Stored as an integer; the provider writes 1 whenever it records an id.
	 */
	private int isRead;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public InfoState() {
		super();
	}
	
	public static class Table {
		public static final String TABLE_NAME = "t_infostate";
		
		public static class Columns {
			public static final String ID = "_id";
			public static final String IS_READ = "is_read";
		}
		
		public static String[] getIndexColumns() {
			return new String[] { Columns.ID,Columns.IS_READ};
		}
		
		public static String getCreateSQL() {
			// Builds "CREATE TABLE t_infostate( _id INTEGER PRIMARY KEY, is_read INTEGER);", so
			// the table holds one row per id.
			String createString = TABLE_NAME + "("
					+ " " + Columns.ID + " INTEGER PRIMARY KEY,"
					+ " " + Columns.IS_READ + " INTEGER"
					+ ");";
			return "CREATE TABLE " + createString;
		}
		
		public static String getDropSQL() {
			return "DROP TABLE " + TABLE_NAME;
		}
		
		public static class InfoStateMapper implements SQLiteTemplate.RowMapper<InfoState>{
			@Override
			public InfoState mapRow(Cursor cursor, int rowNum) {
				InfoState ie = new InfoState();
				// Both columns must be in the cursor's projection; getIndexColumns supplies them.
				ie.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				ie.setIsRead(cursor.getInt(cursor.getColumnIndex(Columns.IS_READ)));
				return ie;
			}
		}
	}
}
