/*
 * ScrollView that passes every change of scroll offset to one optional ScrollChangeListener, along
 * with itself and the previous offsets.
 */
package com.elvovia.newvair.mycode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elvovia.newvair.mycode.callback.ScrollChangeListener;

/**
 * 可观察的滚动范围
 *
 */
public class ObservableScrollView extends ScrollView {
	private ScrollChangeListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The superclass handles the change first; with no listener set, scrolling behaves like a
        // plain ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }


    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setScrollViewListener(ScrollChangeListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

}
