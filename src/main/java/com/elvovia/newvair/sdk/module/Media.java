/*
 * Describes one media item of an app listing: its URL, MIME type, checksum string, file name, sort
 * key, file type, position, app type and show flag. Mimes groups a list of these under a title.
 */
package com.elvovia.newvair.sdk.module;

public class Media {
	/**
	 * Every value is a string, including Sort and IsShow, so ordering and visibility need parsing
	 * by the caller.
	 */
	private String PathUrl;
	private String MIMEType;
	private String MD5Str;
	private String FName;
	private String Sort;
	private String FileType;
	private String AppPosition;
	private String AppType;
	private String IsShow;

	public String getAppPosition() {
		return AppPosition;
	}

	public String getAppType() {
		return AppType;
	}

	public String getFName() {
		return FName;
	}

	public String getFileType() {
		return FileType;
	}

	public String getIsShow() {
		return IsShow;
	}

	public String getMD5Str() {
		return MD5Str;
	}

	public String getMIMEType() {
		return MIMEType;
	}

	public String getPathUrl() {
		return PathUrl;
	}

	public String getSort() {
		return Sort;
	}

	/**
	 * Setters take camelCase parameters but assign the capitalized fields, whose names are what
	 * reflection sees.
	 */
	public void setAppPosition(String appPosition) {
		AppPosition = appPosition;
	}

	public void setAppType(String appType) {
		AppType = appType;
	}

	public void setFName(String fName) {
		FName = fName;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public void setIsShow(String isShow) {
		IsShow = isShow;
	}

	public void setMD5Str(String mD5Str) {
		MD5Str = mD5Str;
	}

	public void setMIMEType(String mIMEType) {
		MIMEType = mIMEType;
	}

	public void setPathUrl(String pathUrl) {
		PathUrl = pathUrl;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	@Override
	public String toString() {
		// Prints all nine fields in declaration order.
		return "Media [PathUrl=" + PathUrl + ", MIMEType=" + MIMEType
				+ ", MD5Str=" + MD5Str + ", FName=" + FName + ", Sort=" + Sort
				+ ", FileType=" + FileType + ", AppPosition=" + AppPosition
				+ ", AppType=" + AppType + ", IsShow=" + IsShow + "]";
	}

}
