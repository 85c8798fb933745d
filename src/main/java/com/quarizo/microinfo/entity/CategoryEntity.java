/*
 * Describes one content category as a serializable bean. Its nested Table class defines the
 * t_category schema and a RowMapper that turns a cursor row back into the bean.
 * SQLiteProviderCommon uses these names for its inserts and queries, so the column constants,
 * getIndexColumns and mapRow must stay consistent.
 */
package com.quarizo.microinfo.entity;

import android.database.Cursor;

import com.quarizo.microinfo.dataprovider.SQLiteTemplate;

import java.io.Serializable;

public class CategoryEntity implements Serializable {
	
	/**
	 * Fixed so that instances serialized earlier still deserialize after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -5594944878012802676L;
	private int id;
	private String title;
	private String desc;
	private String coverImage;
	private String latestInfo;
	/**
	 * Neither the table nor the mapper includes it, so it is never stored and a mapped row always
	 * has 0 here.
	 */
	private int notifactionSum;
	
	public int getId() {
		return id;
	}
	
	public int getNotifactionSum() {
		return notifactionSum;
	}

	public void setNotifactionSum(int notifactionSum) {
		this.notifactionSum = notifactionSum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getLatestInfo() {
		return latestInfo;
	}

	public void setLatestInfo(String latestInfo) {
		this.latestInfo = latestInfo;
	}

	public static class Table {
		public static final String TABLE_NAME = "t_category";

		public static class Columns {
			public static final String ID = "_id";
			public static final String TITLE = "title";
			public static final String DESC = "desc";
			public static final String COVER_IMAGE = "coverImage";
			public static final String LATEST_INFO ="latest_info";
		}

		public static String getCreateSQL() {
			// Produces "CREATE TABLE t_category( _id INTEGER PRIMARY KEY, title TEXT UNIQUE NOT
			// NULL, ...);". The title constraint means two categories cannot share a title, and a
			// category without one cannot be stored.
			String createString = TABLE_NAME + "("
					+ " " + Columns.ID + " INTEGER PRIMARY KEY,"
					+ " " + Columns.TITLE + " TEXT UNIQUE NOT NULL,"
					+ " " + Columns.DESC + " TEXT,"
					+ " " + Columns.COVER_IMAGE + " TEXT,"
					+ " "+ Columns.LATEST_INFO + " TEXT"
					+ ");";
			return "CREATE TABLE " + createString;
		}
		
		public static String getDropSQL() {
			return "DROP TABLE " + TABLE_NAME;
		}

		public static String[] getIndexColumns() {
			return new String[] { Columns.ID, Columns.TITLE, Columns.DESC,Columns.COVER_IMAGE, Columns.LATEST_INFO };
		}
		
		public static class CategoryRowMapper implements SQLiteTemplate.RowMapper<CategoryEntity> {
			@Override
			public CategoryEntity mapRow(Cursor cursor, int rowNum) {
				CategoryEntity ce = new CategoryEntity();
				// Columns are looked up by name, so their order does not matter. Every column read
				// here must still be in the query's projection, because getColumnIndex returns -1
				// for a missing name.
				ce.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
				ce.setTitle(cursor.getString(cursor.getColumnIndex(Columns.TITLE)));
				ce.setDesc(cursor.getString(cursor.getColumnIndex(Columns.DESC)));
				ce.setLatestInfo(cursor.getString(cursor.getColumnIndex(Columns.LATEST_INFO)));
				ce.setCoverImage(cursor.getString(cursor.getColumnIndex(Columns.COVER_IMAGE)));
				return ce;
			}
		}
	}

}
