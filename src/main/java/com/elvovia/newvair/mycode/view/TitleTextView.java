/*
 * TextView whose size and colour are read as integers from un-namespaced textSize and textColor
 * XML attributes, defaulting to a screen-derived medium size and opaque white.
 */
package com.elvovia.newvair.mycode.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.elvovia.newvair.sdk.display.ScreenMetrics;

public class TitleTextView extends TextView {
    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity for the ScreenMetrics cast. The size is truncated to int
        // and applied in raw pixels.
        int textSize = attrs.getAttributeIntValue(null, "textSize", (int) new ScreenMetrics((Activity) context)
                .getMediumSize());
        int textColor = attrs.getAttributeIntValue(null, "textColor", 0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(textColor);
    }
}
