package com.elvovia.newvair.mycode.region.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.elvovia.newvair.R;
import com.elvovia.newvair.sdk.appinfo.AppInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RegionDbHelper {
	private Context context;

	/**
	 * dataDbDir is "/data" plus the data directory path plus sdkDirName. With a data directory of
	 * /data, this gives /data/data/ followed by sdkDirName.
	 */
	public static final String sdkDirName = AppInfo.getPackageName();

	/**
	 * 数据库文件所在目录
	 * */
	public static final String dataDbDir = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ sdkDirName;
	/**
	 * 定义缓冲区
	 * */
	private final int bufferSize = 400000;

	private SQLiteDatabase database;

	// 使用构造函数，获得resources
	public RegionDbHelper(Context context) {
		this.context = context;
	}

	/**
	 * Must run before any RegionDao query, because RegionDao opens the same regions.db path
	 * directly.
	 */
	public void open() {
		this.database = copyAndOpen(dataDbDir + "/regions.db");
	}

	/**
	 * Copies R.raw.regions to file only when file is absent, so an existing database is never
	 * replaced by the resource. The copy goes to file + ".part" and is renamed to file only once
	 * complete, so a failed copy is tried again on the next open. Returns null if the copy fails
	 * with an IO error.
	 */
	private SQLiteDatabase copyAndOpen(String file) {
		SQLiteDatabase result = null;
		try {
			File dbFile = new File(file);
			if (!dbFile.exists()) {
				// 将数据库文件读入InputStream类
				InputStream is = this.context.getResources().openRawResource(
						R.raw.regions);
				// 先写到临时文件，完整写完后再改名，中途失败不会留下残缺的 regions.db
				File part = new File(file + ".part");
				FileOutputStream fos = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[bufferSize];
					int count = 0;
					// 读取文件写入到OutputStream中
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
				part.renameTo(dbFile);
			}
			result = SQLiteDatabase.openOrCreateDatabase(file, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");

			e.printStackTrace();
		}
		return result;
	}

}
