package com.elvovia.newvair;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's SystemClock.sleep: on Android it blocks the calling thread for that long. Robolectric's
 * own only moves its clock on, at once, so a thread that loops on it spins and races the clock
 * ahead of real time. Here the thread sleeps; the clock moves with real time (AndroidHost.await).
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
