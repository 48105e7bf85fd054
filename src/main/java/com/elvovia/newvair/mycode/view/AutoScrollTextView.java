package com.elvovia.newvair.mycode.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvovia.newvair.sdk.display.ScreenMetrics;

/**
 * Text view that auto-scrolls text from right to left as soon as startScroll()
 * is called.
 */

public class AutoScrollTextView extends TextView {

    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    // Variables and values used for proper scrolling
    private float textWidth = 0f;
    private float viewWidth = 0f;
    /**
     * Text is drawn at x = startX - scrollOffset, with scrollOffset running from textWidth to
     * loopLimit. x therefore goes from viewWidth, just off the right edge, down to -textWidth,
     * just off the left edge, then wraps.
     */
    private float scrollOffset = 0f;
    private float baselineY = 0f;
    private float startX = 0f;
    private float loopLimit = 0f;

    // Used to signal the widget to start scrolling
    public boolean scrolling = false;

    // Variables needed to draw the text
    private Paint paint = new Paint();


    private String text = "";

    private float screenWidth = 0f;
    private float speed = 0f;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoScrollTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this constructor only works with an Activity context.
        ScreenMetrics metrics = new ScreenMetrics((Activity) context);
        // Size is read as a plain int from an un-namespaced attribute, in px, defaulting to the
        // medium size.
        int textSize = attrs.getAttributeIntValue(null, "textSize", (int) metrics.getMediumSize());
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void startScroll() {
        scrolling = true;
        this.invalidate();
    }

    /**
     * Set up the text and view dimension fields to calculate how to scroll the
     * text. This method must be called before starting the text scroll.
     *
     * @param windowManager Pass in your Activity's windowManager by calling
     *                      (WindowManager)
     *                      getSystemService(Activity.WINDOW_SERVICE);
     */
    public void prepare(final WindowManager windowManager) {
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // Speed scales with screen width against a 1280 px base. For example, a 1920 px screen
        // gives 0.5 * 1.5 = 0.75 px per frame.
        float widthScale = (screenWidth / 1280);
        speed = 0.5f * widthScale;

        // Get the Text and TextWidth of the TextView
        paint = this.getPaint();
        // This paint is the TextView's own, so the color change also applies to the TextView.
        paint.setColor(Color.WHITE);
        text = this.getText().toString();
        textWidth = paint.measureText(text);

        // Get the width of the view, or of the screen if it is not laid out yet
        viewWidth = this.getWidth();
        // getWidth() is 0 before layout, so the display width stands in.
        if (viewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                viewWidth = display.getWidth();
            }
        }

        // Used for proper text scrolling
        scrollOffset = textWidth;
        startX = viewWidth + textWidth;
        loopLimit = viewWidth + textWidth + textWidth;
        // The baseline is placed one text size below the top padding.
        baselineY = this.getTextSize() + getPaddingTop();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.TextView#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(final Canvas canvas) {
        // super.onDraw is not called, so only this text is drawn, in this paint.
        canvas.drawText(text, startX - scrollOffset, baselineY, paint);
        if (scrolling) {
            scrollOffset += speed;
            if (scrollOffset > loopLimit) {
                scrollOffset = textWidth;
            }
            // Invalidating every frame keeps the animation running. The offset grows per frame,
            // not per unit of time, so the scroll rate follows the frame rate.
            invalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {

        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Only the offset and flag are restored; text, widths and speed stay 0 until prepare runs
        // again.
        scrollOffset = ss.scrollOffset;
        scrolling = ss.scrolling;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.scrollOffset = scrollOffset;
        ss.scrolling = scrolling;
        return ss;
    }

    /**
     * Custom scroll saved state.
     */
    public static class SavedState extends View.BaseSavedState {

        public boolean scrolling = false;
        public float scrollOffset = 0.0f;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);

            // The flag goes in as a one-element array and must be read back before the float, in
            // the same order.
            out.writeBooleanArray(new boolean[]{scrolling});
            out.writeFloat(scrollOffset);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            boolean[] booleans = null;
            try {
                // Read order must match writeToParcel: boolean array, then float.
                booleans = in.createBooleanArray();
                if (booleans != null && booleans.length > 0) {
                    scrolling = booleans[0];
                }
                scrollOffset = in.readFloat();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

}
