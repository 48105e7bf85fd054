package com.elvovia.newvair.mycode.util;

public class VersionUtils {

	/**
	 * Compares dot-separated numeric segments in order and returns true only when oldVersion's
	 * first differing segment is larger; a missing segment counts as 0. Equal, null or empty input
	 * gives false. Example: ("1.3", "1.2") and ("1.2.1", "1.2") are true.
	 */
	public static boolean isNewerVersion(String oldVersion, String newVer) {
		boolean result = false;

		if (oldVersion == null || newVer == null || oldVersion.equals("")
				|| newVer.equals("")) {
			return result;
		}

		String[] oldVerSplit = oldVersion.split("\\.");
		String[] newVerSplit = newVer.split("\\.");

		int length = Math.max(oldVerSplit.length, newVerSplit.length);
		int[] oldVerSplitInt = new int[length];
		int[] newVerSplitInt = new int[length];
		for (int i = 0; i < length; i++) {
			oldVerSplitInt[i] = i < oldVerSplit.length ? Integer.valueOf(oldVerSplit[i].trim()) : 0;
			newVerSplitInt[i] = i < newVerSplit.length ? Integer.valueOf(newVerSplit[i].trim()) : 0;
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
