/*
 * Callback with no arguments, called to signal that scrolling has stopped.
 */
package com.elvovia.newvair.mycode.callback;

public interface ScrollStopListener{
    void onScrollStopped();
}
