/*
 * Captures an activity's display size once, at construction, and derives sizes as fractions of the
 * width scaled by aspectRatio.
 */
package com.elvovia.newvair.sdk.display;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {

	private int screenWidth;
	private int screenHeight;
	Activity activity;
	private double aspectRatio;

	public ScreenMetrics(Activity activity){
		this.activity  =activity;
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// Integer division: 1920 by 1080 gives 1.0, while a portrait 1080 by 1920 gives 0.0,
		// zeroing every size.
		this.aspectRatio=screenWidth/screenHeight;
	}

	/**
	 * With width 1920 and aspectRatio 1, small and medium both give 28.8 and large gives 384.
	 */
	public double getSmallSize(){
		return screenWidth*0.015*aspectRatio;
	}
	public double getMediumSize(){
		return screenWidth*0.015*aspectRatio;
	}
	public double getLargeSize(){
		return screenWidth*0.2*aspectRatio;
	}
}
