/*
 * Represents one information item: its text, an integer date, a catalog id and a read flag. It
 * also defines the t_information table, its column list and a mapper from cursor rows.
 * SQLiteProviderCommon inserts these rows as unread, marks them read through updateInfoEntity, and
 * queries them with a selection and ordering the caller supplies.
 */
package com.quarizo.microinfo.entity;

import android.database.Cursor;

import com.quarizo.microinfo.dataprovider.SQLiteTemplate;

import java.io.Serializable;

public class InformationEntity implements Serializable {
	
	private static final long serialVersionUID = 8422759643420843374L;
	private int id;
	private String content;
	private int date;
	/**
	 * Stored in the catalog_id column, so a selection such as "catalog_id=5" finds items by this
	 * value.
	 */
	private int catalogId;
	/**
	 * Either 0 or 1 as the provider writes it: 0 for newly added items, 1 once updateInfoEntity
	 * has stored them.
	 */
	private int isRead;
	
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public int getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	
	public static class Table {
		public static final String TABLE_NAME = "t_information";
		
		public static class Columns {
			public static final String ID = "_id";
			public static final String CONTENT = "content";
			public static final String DATE = "date";
			public static final String CATALOG_Id = "catalog_id";
			public static final String IS_READ = "is_read";
		}
		
		public static String[] getIndexColumns() {
			return new String[] { Columns.ID, Columns.CONTENT, Columns.DATE, Columns.CATALOG_Id,Columns.IS_READ};
		}
		
		public static String getCreateSQL() {
			// Only _id is a key; content, date, catalog_id and is_read all accept nulls.
			String createString = TABLE_NAME + "("
					+ " " + Columns.ID + " INTEGER PRIMARY KEY,"
					+ " " + Columns.CONTENT + " TEXT ,"
					+ " " + Columns.DATE + " INTEGER,"
					+ " " + Columns.CATALOG_Id + " INTEGER,"
					+ " " + Columns.IS_READ + " INTEGER"
					+ ");";
			return "CREATE TABLE " + createString;
		}
		
		public static String getDropSQL() {
			return "DROP TABLE " + TABLE_NAME;
		}

		public static class InformationEntityMapper implements SQLiteTemplate.RowMapper<InformationEntity>{
			@Override
			public InformationEntity mapRow(Cursor cursor, int rowNum) {
				InformationEntity ie = new InformationEntity();
				ie.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				ie.setDate(cursor.getInt(cursor.getColumnIndex(Columns.DATE)));
				ie.setContent(cursor.getString(cursor.getColumnIndex(Columns.CONTENT)));
				ie.setCatalogId(cursor.getInt(cursor.getColumnIndex(Columns.CATALOG_Id)));
				ie.setIsRead(cursor.getInt(cursor.getColumnIndex(Columns.IS_READ)));
				return ie;
			}
		}
	}
}
