/*
 * Scrolls one line of text right to left across a transparent SurfaceView, redrawn by a DrawThread
 * about every 20 ms. One view per context is held in a static field, and the static stopScroll and
 * showScroll stop and start drawing on it. The surface callbacks start a thread on creation, or
 * only clear the surface when scrolling is off. The volatile running flag is shared by the UI and
 * draw threads and ends the draw loop. The holder serves as the lock, so stopScroll's clear and a
 * frame never draw at the same time.
 */
package com.elvovia.newvair.mycode.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvovia.newvair.R;

public class MarqueeView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The view of the screen that last called getInstance; every static method below acts on it.
     */
    private static MarqueeView instance;
    private SurfaceHolder holder;
    private Paint paint;
    private Canvas canvas;
    private volatile boolean running;
    private Thread thread;
    private String message;

    private float offsetX = 0;
    /**
     * Distance the text moves left on each frame.
     */
    private float scrollStep = getResources().getDimension(R.dimen.DIMEN_1DP);
    private int textWidth = 0;
    private int baseline;

    private int canvasWidth = 0;
    private int canvasHeight;
    Context context;
    /**
     * Read while the view is constructed, before any layout, so it holds 0.
     */
    public int width = getWidth();

    private MarqueeView(Context context) {
        super(context);
        initHolder(context);
        this.context = context;
        initPaint();
    }


    /**
     * Created lazily; later calls with the same context return the same view, and a call with
     * another context (a new screen) makes a new view on it.
     */
    public static MarqueeView getInstance(Context context) {
        // Contexts are compared by reference, not by equals.
        if (instance == null || instance.context != context) {
            instance = new MarqueeView(context);
        }
        return instance;
    }

    // Stops the scrolling and clears the surface once.
    public static void stopScroll() {
        if (instance != null) {
            instance.running = false;
            // The running draw thread finishes its current frame and then leaves its loop.
            instance.thread = null;
            try {
                // Same lock as DrawThread, so the clear cannot interleave with a frame.
                synchronized (instance.holder) {
                    instance.canvas = instance.holder.lockCanvas();
                    instance.clearCanvas(instance.canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // lockCanvas can return null when the surface is not ready, and only a locked
                // canvas may be posted.
                if (instance.canvas != null)
                    instance.holder.unlockCanvasAndPost(instance.canvas);
            }
        }


    }

    private void drawText(String text, Canvas canvas) {
        if (canvas != null && text != null) {
            // Drawn starting at the right edge; draw's negative translation slides it into view.
            canvas.drawText(text, canvasWidth, baseline, paint);
        }

    }
    /**
     * Waits 300 ms on a new thread, then switches to the UI thread, so context must be an
     * Activity.
     */
    public static void showScroll(final Context context) {
        if (instance != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (instance.thread != null) {
                                instance.running = true;
                            } else {
                                instance.running = true;
                                instance.thread = instance.new DrawThread();
                                instance.thread.start();
                                System.out.println("-------showScroll----MyThread--start--------");
                            }
                        }
                    });
                }
            }).start();

        }

    }

    private void initHolder(Context context) {
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.DIMEN_20DP));
        paint.setAntiAlias(true);
    }

    public void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            postInvalidate();
        }
    }

    /**
     * Caches the message width plus a 20 px margin, truncated to int, for draw's wrap check; it
     * sets running but starts no thread.
     */
    public void prepareScroll() {
        int textWidth = 0;
        if (message != null) {
            textWidth += paint.measureText(message);
        }
        this.textWidth = textWidth + 20;
        if (this.thread == null && !running) {
            running = !running ? true : false;
        }
    }

    // Moves the text one step to the left per frame and starts over once it has scrolled out.
    @Override
    public void draw(Canvas canvas) {
        canvas.translate(offsetX, 0);

        drawText(message, canvas);

        offsetX -= scrollStep;
        // Example: canvas 1000 wide and textWidth 320 reset at offsetX -1321, once the text start
        // has reached -321 and the text has fully left the left edge.
        if (offsetX <= -textWidth - canvasWidth - 1) {
            offsetX = 0;
        }
    }

    public void setBottomMessage(String message) {
        this.message = message;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the view is not running the surface is only cleared; otherwise a new draw thread
        // starts.
        if (instance != null) {
            if (!instance.running) {
                stopScroll();
            } else {
                instance.running = true;
                instance.thread = new DrawThread();
                instance.thread.start();
            }
        } else {
            running = true;
            thread = new DrawThread();
            thread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the draw thread exits after its current frame.
        running = false;
    }

    class DrawThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                try {
                    synchronized (holder) {
                        canvas = holder.lockCanvas();
                        canvasWidth = canvas.getWidth();
                        canvasHeight = canvas.getHeight();
                        // Baseline at four fifths of the height, e.g. 40 for a 50 px tall canvas.
                        baseline = 4 * canvasHeight / 5;
                        // The surface uses a transparent format, so each frame wipes the last
                        // before drawing.
                        clearCanvas(canvas);
                        draw(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posts only a canvas that was locked; a null canvas makes the lines above
                    // throw, which the catch logs.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
                try {
                    // The pause sets the frame rate to at most about 50 per second.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
