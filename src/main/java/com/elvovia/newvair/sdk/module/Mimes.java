/*
 * Groups a titled list of Media items; toString relies on each Media's toString, and a null list
 * prints as null.
 */
package com.elvovia.newvair.sdk.module;

import java.util.List;

public class Mimes {

	private List<Media>AppMIME;
	private String AppTitle;
	
	public List<Media> getAppMIME() {
		return AppMIME;
	}
	public String getAppTitle() {
		return AppTitle;
	}
	public void setAppMIME(List<Media> appMIME) {
		AppMIME = appMIME;
	}
	public void setAppTitle(String appTitle) {
		AppTitle = appTitle;
	}
	@Override
	public String toString() {
		return "Mimes [AppMIME=" + AppMIME + ", AppTitle=" + AppTitle + "]";
	}
	
}
