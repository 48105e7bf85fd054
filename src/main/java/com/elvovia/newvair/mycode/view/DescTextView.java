/*
 * Text view that takes its pixel text size and its colour from unprefixed textSize and textColor
 * attributes, defaulting to the ScreenMetrics small size and to white.
 */
package com.elvovia.newvair.mycode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.elvovia.newvair.sdk.display.ScreenMetrics;

public class DescTextView extends TextView {

    public DescTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so the view must be inflated with an Activity context.
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        int textSize = attrs.getAttributeIntValue(null, "textSize", (int) metrics.getSmallSize());
        int textColor = attrs.getAttributeIntValue(null, "textColor", Color.WHITE);

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        this.setTextColor(textColor);
    }
}
