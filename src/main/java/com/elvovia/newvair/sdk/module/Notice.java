/*
 * Holds a text notice for display: its content plus the same Sort, FileType, AppPosition and
 * AppType strings that Media carries, without a URL or checksum.
 */
package com.elvovia.newvair.sdk.module;

public class Notice {

	private String Sort;
	private String FileType;
	private String AppPosition;
	/**
	 * The notice body itself; the setter applies no length or null check.
	 */
	private String TextContent;
	private String AppType;

	public String getAppPosition() {
		return AppPosition;
	}

	public String getAppType() {
		return AppType;
	}

	public String getFileType() {
		return FileType;
	}

	public String getSort() {
		return Sort;
	}

	public String getTextContent() {
		return TextContent;
	}

	public void setAppPosition(String appPosition) {
		AppPosition = appPosition;
	}

	public void setAppType(String appType) {
		AppType = appType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	public void setTextContent(String textContent) {
		TextContent = textContent;
	}

	@Override
	public String toString() {
		return "Notice [Sort=" + Sort + ", FileType=" + FileType
				+ ", AppPosition=" + AppPosition + ", TextContent="
				+ TextContent + ", AppType=" + AppType + "]";
	}

}
