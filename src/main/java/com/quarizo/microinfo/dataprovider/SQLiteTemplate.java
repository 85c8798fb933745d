/*
 * Wraps SQLiteDatabase calls so that each table operation first gets its connection from getDb,
 * readable for queries and writable for changes, and returns the platform's own row ids or counts.
 * Two static maps tie each database name to its helper and to the number of templates holding it
 * open; only getDb and closeDB change them, under a lock on helpers. Cursors are closed inside
 * each method, so row data leaves only through a RowMapper.
 */
package com.quarizo.microinfo.dataprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table operations on one database, keyed by the "_id" column.
 * <p>
 * All templates for the same database name share one helper, and so one connection, for the whole
 * process: threads then wait for each other instead of failing with "database is locked". getDb
 * keeps the database it opened until closeDB, so a transaction begun on getDb(true) sees the other
 * calls. closeDB closes and forgets the shared helper when no other template still holds it open.
 */
public class SQLiteTemplate {

	private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<String, SQLiteOpenHelper>();
	/**
	 * Counts, per name, the templates that have opened through getDb and not yet called closeDB.
	 */
	private static final Map<String, Integer> openCounts = new HashMap<String, Integer>();

	/**
	 * Registered for the name only when no helper is yet known for it.
	 */
	private final DatabaseHelper ownHelper;
	private SQLiteOpenHelper dbHelper;
	private final String name;
	private SQLiteDatabase db;

	public static interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	public SQLiteTemplate(DatabaseHelper helper) {
		name = helper.getDatabaseName();
		ownHelper = helper;
	}

	public SQLiteDatabase getDb(boolean writable) {
		// Checked without the lock: an open connection is reused unless a write is asked for and
		// the connection is read-only.
		if (db != null && db.isOpen() && !(writable && db.isReadOnly())) {
			return db;
		}
		synchronized (helpers) {
			if (db == null) {
				if (!helpers.containsKey(name)) {
					helpers.put(name, ownHelper);
				}
				dbHelper = helpers.get(name);
			}
			SQLiteDatabase opened = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
			// Counted only on this template's first open. Example: templates A and B on one name
			// each open, giving a count of 2. A.closeDB leaves 1 and the helper stays open.
			// B.closeDB reaches 0, which closes and removes the helper.
			if (db == null) {
				Integer count = openCounts.get(name);
				openCounts.put(name, count == null ? 1 : count + 1);
			}
			db = opened;
		}
		return db;
	}

	public void closeDB() {
		synchronized (helpers) {
			// Returns here when the template was never opened or is already closed, so a second
			// call cannot lower the count again.
			if (db == null) {
				return;
			}
			db = null;
			int count = openCounts.get(name) - 1;
			openCounts.put(name, count);
			if (count == 0) {
				dbHelper.close();
				helpers.remove(name);
			}
		}
	}

	/**
	 * Statements that fail, such as a CREATE TABLE for a table that already exists, are skipped.
	 */
	public void createDBTable(String[] sqls) {
		DatabaseHelper.execEach(getDb(true), sqls);
	}

	public boolean isExistsById(String table, String id) {
		Cursor cursor = getDb(false).query(table, new String[] { "_id" }, "_id=?", new String[] { id },
				null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the new row id, or -1 when the row could not be inserted.
	 */
	public long insert(String table, ContentValues cv) {
		return getDb(true).insert(table, null, cv);
	}

	public int updateById(String table, String id, ContentValues cv) {
		return getDb(true).update(table, cv, "_id=?", new String[] { id });
	}

	public int deleteById(String table, String id) {
		return getDb(true).delete(table, "_id=?", new String[] { id });
	}

	/**
	 * Deletes the rows whose field equals value; a null field deletes every row. Returns the number
	 * of rows deleted.
	 */
	public int deleteByField(String table, String field, String value) {
		if (field == null) {
			// "1" rather than null, so that the count of deleted rows is returned.
			return getDb(true).delete(table, "1", null);
		}
		// field goes into the SQL text as is, so it must be a column name; only value is bound as
		// an argument.
		return getDb(true).delete(table, field + "=?", new String[] { value });
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			int rowNum = 0;
			// rowNum counts rows from 0. A mapper that moves the cursor would make this loop skip
			// rows.
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, rowNum++));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the first row, or null when there is none.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = getDb(false).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			// Only the first row is mapped, even when more rows match.
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}
}
