/*
 * Holds process-wide settings as public mutable static fields, and reads the installed package's
 * name and version name from the Android package manager through the App singleton's context.
 */
package com.elvovia.newvair.sdk.appinfo;

import android.content.pm.PackageManager;

import com.elvovia.newvair.App;

public class AppInfo {
	/**
	 * Read once, when the class loads, from the airdevice.host system property, with the given
	 * host as the fallback.
	 */
	public static String host = System.getProperty("airdevice.host", "app.airdevice.example");
	/**
	 * 20 seconds, written in milliseconds.
	 */
	public static long timeoutMillis = 1000 * 20;
	public static int idleSeconds = 0;

	public static String packageName = "com.elvovia.newvair";

	public static String apkUrl = "";
	public static String accessToken = "";
	public static String latestVersion = "";
	public static String versionContent = "";
	public static String apkMd5 = "";

	public static boolean debugEnabled = false;

	public static String getVersionName() {
		String versionName = "";
		try {
			String packageName = App.getInstance().getApplicationInfo().packageName;

			versionName = App.getInstance().getApplicationContext()
					.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// If the package manager does not know the package, the exception is swallowed and the
		// empty string is returned.
		return versionName;
	}

	public static String getPackageName() {
		String packName = null;
		try {
			packName = App.getInstance().getApplicationContext().getPackageName();
			String str_version_name = App.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packName, 0).versionName;
			int new_Code;
			new_Code = App.getInstance().getApplicationContext().getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (Exception e) {
			// Any failure during the lookups makes the method return null instead of throwing.
			packName = null;
		}
		return packName;
	}
}
