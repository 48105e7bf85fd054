/*
 * Stores one text value as a UTF-8 file in a fixed data folder on external storage and reads it
 * back, and does nothing when external storage is not mounted. Both methods build the same path,
 * so readCache only finds something after writeCache has run. Reading joins all lines and returns
 * null when the file is missing, empty or unreadable.
 */
package com.elvovia.newvair.mycode.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AdCache {

	public static CharSequence readCache() {

		// 得到SD卡：
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// Joining the parent path with the name gives the path of the storage root itself.
			String sdPath = Environment.getExternalStorageDirectory()
					.getParent()
					+ "/"
					+ Environment.getExternalStorageDirectory().getName();

			// 缓存文件路径
			String dataPath = sdPath + "/" + "acmeco" + "/" + "data"
					+ "/" + "guanggao.lsc";

			// 判断文件是否存在
			File file = new File(dataPath);

			if (file.exists()) {
				BufferedReader reader;
				String str = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					StringBuffer sb = new StringBuffer();
					// readLine drops line terminators, so multi-line content comes back joined:
					// "ab\ncd" written reads back as "abcd".
					while ((str = reader.readLine()) != null) {
						sb.append(str);
					}
					reader.close();

					str = sb.toString();
					// An empty file returns null, just as a missing one does, so callers cannot
					// tell the two apart.
					if (!str.equals("")) {
						return str.subSequence(0, str.length());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void writeCache(CharSequence st) {
		// 得到SD卡：
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String sdPath = Environment.getExternalStorageDirectory()
					.getParent()
					+ "/"
					+ Environment.getExternalStorageDirectory().getName();

			// 创建数据文件夹
			String dataPath = sdPath + "/" + "acmeco" + "/" + "data";
			File dirs = new File(dataPath);

			if (!dirs.exists()) {
				// The result of mkdirs is not checked. If the folders cannot be made,
				// createNewFile below throws an IOException, which is caught and printed.
				dirs.mkdirs();
			}

			dataPath = dataPath + "/" + "guanggao.lsc";
			File file = new File(dataPath);

			// Deleting first means each write replaces the earlier contents instead of adding to
			// them.
			if (file.exists()) {
				file.delete();
			}
			try {
				file.createNewFile();
				OutputStreamWriter osw = new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8");
				// st must be non-null. A NullPointerException here is not an IOException, so it
				// passes out of this method.
				osw.write(st.toString());
				osw.flush();
				osw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
