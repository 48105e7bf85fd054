/*
 * Image view that draws as usual but catches an OutOfMemoryError raised while drawing, prints a
 * message and leaves that frame unfinished instead of letting the error propagate.
 */
package com.elvovia.newvair.mycode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (OutOfMemoryError e) {
			System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}
}
