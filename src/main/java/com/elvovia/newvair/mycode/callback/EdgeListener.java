/*
 * Callback that receives a flag each time the top or bottom edge state changes.
 */
package com.elvovia.newvair.mycode.callback;

public interface EdgeListener {
    void onTopChanged(boolean isTop);

    void onBottomChanged(boolean isBottom);
}
