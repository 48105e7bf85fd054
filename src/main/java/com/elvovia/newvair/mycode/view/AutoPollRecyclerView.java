/*
 * Scrolls the list by one pixel on each axis every 50 ms through a self-reposting task, pausing
 * while a finger is down. startPolling sets both flags and posts the task. The task reposts itself
 * only while running and started are both true. stopPolling clears running and removes the pending
 * post, but started stays true, so lifting a finger resumes scrolling once polling has been
 * started.
 */
package com.elvovia.newvair.mycode.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    AutoScrollRunnable scrollTask = new AutoScrollRunnable(this);
    public boolean running;
    private boolean started;


    public AutoPollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (running) {
                    stopPolling();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (started) {
                    startPolling();
                }

                break;
        }

        return super.onTouchEvent(e);
    }

    /**
     * 开始轮循
     */
    public void startPolling() {
        // Removing any pending post first keeps a single 50 ms chain; without it, a second call
        // would double the scroll speed.
        if (running)
            stopPolling();
        started = true;
        running = true;
        postDelayed(scrollTask, 50);
    }

    /**
     * 结束轮循
     */
    public void stopPolling() {
        running = false;
        removeCallbacks(scrollTask);
    }


    static class AutoScrollRunnable implements Runnable {
        /**
         * Weak, so the queued task does not keep a detached view alive; once the view is
         * collected, run does nothing and the chain ends.
         */
        private final WeakReference<AutoPollRecyclerView> viewRef;

        public AutoScrollRunnable(AutoPollRecyclerView view) {
            viewRef = new WeakReference<AutoPollRecyclerView>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView view = viewRef.get();
            if (view != null) {
                //判断view状态
                if (view.running && view.started) {
                    view.scrollBy(1, 1);
                    view.postDelayed(view.scrollTask, 50);
                }
            }
        }
    }
}
