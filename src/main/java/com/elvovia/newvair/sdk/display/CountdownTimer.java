package com.elvovia.newvair.sdk.display;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 *
 */
public abstract class CountdownTimer {

    /**
     * Total duration of the countdown in millis.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countdownInterval;

    /**
     * This is an absolute elapsedRealtime deadline set by start(). elapsedRealtime keeps counting
     * in deep sleep and ignores wall-clock changes.
     */
    private long finishTime;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }


    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        // A zero or negative duration calls onFinish synchronously on the caller's thread and
        // posts no message.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            // The first message is sent at once, so the first onTick gets close to the full
            // duration.
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    /**
     * Every message this timer posts uses this single code.
     */
    private static final int MSG = 1;


    // handles counting down
    private Handler handler = new Handler() {
        // A Handler built without a Looper binds to the thread that creates the timer, so onTick
        // and onFinish run on that thread.
        public void handleMessage(Message msg) {

            // Holding the timer's lock keeps start() from changing finishTime while this check
            // runs.
            synchronized (CountdownTimer.this) {
                final long millisLeft = finishTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    // The time is taken before onTick, so onTick's running time is subtracted from
                    // the next delay.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;
                    // The message is posted 50 ms early. Interval 1000 with a 200 ms onTick gives
                    // delay 800, posted at 750. A 2300 ms onTick gives -1300, raised to 700,
                    // posted at 650.
                    sendMessageDelayed(obtainMessage(MSG), delay-50);
                }
            }
        }
    };
}
