/*
 * SQLiteOpenHelper for one named database. It creates nothing on first open. On any version change
 * it drops and recreates the category, stock, information and state tables through execEach.
 * execEach is package-visible, so SQLiteTemplate.createDBTable reuses the same run-and-continue
 * handling.
 */
package com.quarizo.microinfo.dataprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.entity.InfoState;
import com.quarizo.microinfo.entity.InformationEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;

/**
 * Opens one user's database. The tables are created by SQLiteProviderCommon.createAllTable.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	public DatabaseHelper(Context c, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The application context, as SQLiteTemplate keeps one helper per name for the whole process.
		super(c.getApplicationContext(), name, factory, version);
	}

	/**
	 * Left empty, so a newly created file has no tables until something runs the create
	 * statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All four drops run before any create, so every row in these tables is lost when the
		// version changes.
		execEach(db, new String[] { CategoryEntity.Table.getDropSQL(), StocksForSbEntity.Table.getDropSQL(),
				InformationEntity.Table.getDropSQL(), InfoState.Table.getDropSQL() });
		execEach(db, new String[] { CategoryEntity.Table.getCreateSQL(), StocksForSbEntity.Table.getCreateSQL(),
				InformationEntity.Table.getCreateSQL(), InfoState.Table.getCreateSQL() });
	}

	/**
	 * Runs each statement on its own, so one that fails (a table that already exists, or is
	 * missing for a DROP) does not stop the others.
	 */
	static void execEach(SQLiteDatabase db, String[] sqls) {
		for (String sql : sqls) {
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				// Only SQLException is caught and logged as a warning; the loop then goes on with
				// the next statement.
				Log.w(TAG, e.getMessage());
			}
		}
	}
}
