/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets on each change.
 */
package com.elvovia.newvair.mycode.callback;

import com.elvovia.newvair.mycode.view.ObservableScrollView;

public interface ScrollChangeListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
