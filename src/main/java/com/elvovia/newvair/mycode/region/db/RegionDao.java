/*
 * Static queries over the REGIONS table in regions.db under RegionDbHelper.dataDbDir. Each query
 * opens the database file, maps every matching row into a RegionInfo, and closes the cursor and
 * database before returning. A helper also checks sqlite_master for a table with a given name.
 */
package com.elvovia.newvair.mycode.region.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvovia.newvair.mycode.region.bean.RegionInfo;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
	static int count = 0;

	public static List<RegionInfo> findByType(int type) {

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RegionDbHelper.dataDbDir + "/regions.db", null);
		List<RegionInfo> regionList = new ArrayList<RegionInfo>();

		// The type is concatenated into the SQL text; when no row matches, the loop never runs and
		// an empty list is returned.
		Cursor cursor = db.rawQuery("select * from REGIONS where type=" + type,
				null);
		while (cursor.moveToNext()) {
			RegionInfo region = new RegionInfo();
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			int parent = cursor.getInt(cursor.getColumnIndex("parent"));

			String name = cursor.getString(cursor.getColumnIndex("name"));
			int type2 = cursor.getInt(cursor.getColumnIndex("type"));
			String list_all = cursor.getString(cursor.getColumnIndex("list"));
			region.setId(id);
			region.setParent(parent);
			region.setName(name);
			region.setType(type2);
			region.setList(list_all);
			regionList.add(region);
		}
		cursor.close();
		db.close();
		return regionList;
	}

	public static List<RegionInfo> findByTypeAndParent(int type, int parent) {

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RegionDbHelper.dataDbDir + "/regions.db", null);
		List<RegionInfo> regionList = new ArrayList<RegionInfo>();

		// Rows must match both the type and the parent, and parent is written into the SQL inside
		// quotes while type is not.
		Cursor cursor = db.rawQuery("select * from REGIONS where type=" + type
				+ " and parent='" + parent + "'", null);

		while (cursor.moveToNext()) {
			RegionInfo region = new RegionInfo();
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			int parent2 = cursor.getInt(cursor.getColumnIndex("parent"));

			String name = cursor.getString(cursor.getColumnIndex("name"));
			int type2 = cursor.getInt(cursor.getColumnIndex("type"));
			String list_all = cursor.getString(cursor.getColumnIndex("list"));
			region.setId(id);
			region.setParent(parent2);
			region.setName(name);
			region.setType(type2);
			region.setList(list_all);
			regionList.add(region);
		}
		cursor.close();
		db.close();
		return regionList;
	}

	/**
	 * Returns false for a null name, and also when the query throws, because the exception is
	 * caught and ignored.
	 */
	public static boolean tableExists(SQLiteDatabase database, String tableName) {
		boolean exists = false;
		if (tableName != null) {
			try {
				Cursor cursor = database
						.rawQuery(
								"select count(*) from sqlite_master where type='table' and name=?",
								new String[] { tableName });
				// count(*) yields exactly one row, so any count above zero means a table of that
				// name exists.
				if (cursor.moveToNext() && cursor.getInt(0) > 0) {
					exists = true;
				}
				cursor.close();
			} catch (Exception e) {
			}
		}
		return exists;
	}
}
