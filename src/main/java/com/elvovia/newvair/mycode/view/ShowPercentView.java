/*
 * Draws an integer value as centred text inside a gauge of 100 short ticks spread around the
 * view's centre, then redraws the first percent ticks in white over the base colour. Colours come
 * from the ShowPercentView styleable attributes. The view measures itself square, and setPercent
 * stores a new value and schedules a redraw.
 */
package com.elvovia.newvair.mycode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvovia.newvair.R;

public class ShowPercentView extends View {

    private int percent;
    private int valueColor;
    private int baseTickWidth = 2;
    private int valueTickWidth = 2;
    private int tickLength = 10;
    private Paint tickPaint, valuePaint;
    private int goodColor;
    private int warnColor;
    private int textSize = 60;

    public ShowPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyleAttr, 0);
        percent = a.getInt(R.styleable.ShowPercentView_percent, 0);
        valueColor = a.getColor(R.styleable.ShowPercentView_value_color, getResources().getColor(R.color.white88));
        goodColor = a.getColor(R.styleable.ShowPercentView_good_color, Color.GREEN);
        warnColor = a.getColor(R.styleable.ShowPercentView_warn_color, Color.RED);

        a.recycle();

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setTextSize(textSize);
        valuePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int x0 = w / 2;
        int y0 = h / 2;

        float textW = valuePaint.measureText("" + percent);

        valuePaint.setColor(Color.WHITE);
        // The text is centred horizontally by its measured width, and the baseline sits half the
        // text size below the centre so the digits appear roughly vertically centred; textSize is
        // in raw pixels.
        canvas.drawText("" + percent, x0 - textW / 2, y0 + valuePaint.getTextSize() / 2, valuePaint);

        //tickPaint setup
        tickPaint.setColor(valueColor);
        tickPaint.setStrokeWidth(baseTickWidth);

        canvas.save();
        // Moves the origin to the middle of the left edge and turns about the centre, so each tick
        // drawn from (0,0) is a radial stroke pointing inward from the rim. Starting at -50
        // degrees and stepping 2.8 degrees, the 100 ticks span 277.2 degrees, clockwise from below
        // the left side over the top to below the right side.
        canvas.translate(0, y0);
        canvas.rotate(-50, x0, 0);
        for (int i = 0; i < 100; i++) {
            canvas.drawLine(0, 0, tickLength, 0, tickPaint);
            canvas.rotate(2.8f, x0, 0);
        }
        canvas.restore();

        //now draw the value ticks
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(valueTickWidth);
        canvas.save();
        canvas.translate(0, y0);
        canvas.rotate(-50, x0, 0);
        // One white tick per unit: percent 40 covers the first 40 base ticks, and zero or a
        // negative value draws none.
        for (int i = 0; i < percent; i++) {
            canvas.drawLine(0, 0, tickLength, 0, tickPaint);
            canvas.rotate(2.8f, x0, 0);
        }
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Both sides take the smaller size: a 1080 by 720 spec gives 720 by 720.
        int result = w;
        if (w < h) {
            result = w;
        } else {
            result = h;
        }
        setMeasuredDimension(result, result);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        this.postInvalidate();
    }
}
