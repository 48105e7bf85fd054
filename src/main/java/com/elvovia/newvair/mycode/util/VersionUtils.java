package com.elvovia.newvair.mycode.util;

public class VersionUtils {

	/**
	 * Compares dot-separated numeric segments in order and returns true only when oldVersion's
	 * first differing segment is larger. Equal, null or empty input gives false. Example: ("1.3",
	 * "1.2") is true.
	 */
	public static boolean isNewerVersion(String oldVersion, String newVer) {
		boolean result = false;

		if (oldVersion == null || newVer == null || oldVersion.equals("")
				|| newVer.equals("")) {
			return result;
		}

		String[] oldVerSplit = oldVersion.split("\\.");
		String[] newVerSplit = newVer.split("\\.");

		int[] oldVerSplitInt = new int[oldVerSplit.length];
		int[] newVerSplitInt = new int[newVerSplit.length];
		for (int i = 0; i < oldVerSplit.length; i++) {
			oldVerSplitInt[i] = Integer.valueOf(oldVerSplit[i].trim());
			newVerSplitInt[i] = Integer.valueOf(newVerSplit[i].trim());
			if (oldVerSplitInt[i] > newVerSplitInt[i]) {
				result = true;
				break;
			} else if (oldVerSplitInt[i] < newVerSplitInt[i]) {
				result = false;
				break;
			}
		}
		return result;
	}
}
