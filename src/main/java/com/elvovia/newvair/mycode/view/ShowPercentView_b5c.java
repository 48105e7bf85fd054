/*
 * Draws a concentration gauge: a fixed title above, the current integer value in large text, a ppm
 * unit line below, and a ring of 100 base ticks around the centre, with white value ticks drawn
 * over the start of the ring in proportion to the value. Tick widths, tick length and text sizes
 * come from dimension resources, and colours come from the ShowPercentView styleable attributes.
 * The view measures square, and setPercent updates the value and posts a redraw.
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

public class ShowPercentView_b5c extends View {

    private int percent;
    private int baseColor;
    private int goodColor;
    private int warnColor;

    /**
     * These initialisers run after the View constructor, so getResources is available; the int
     * cast truncates to whole pixels.
     */
    private int baseTickWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
    private int valueTickWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
    private int tickLength = (int) getResources().getDimension(R.dimen.DIMEN_16DP);
    private Paint tickPaint, valuePaint, titlePaint, unitPaint;
    private int textSize = 60;

    public ShowPercentView_b5c(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ShowPercentView_b5c(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ShowPercentView_b5c(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyleAttr, 0);
        percent = a.getInt(R.styleable.ShowPercentView_percent, 0);
        baseColor = a.getColor(R.styleable.ShowPercentView_value_color, getResources().getColor(R.color.white88));
        goodColor = a.getColor(R.styleable.ShowPercentView_good_color, Color.GREEN);
        warnColor = a.getColor(R.styleable.ShowPercentView_warn_color, Color.RED);

        a.recycle();

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setTextSize(getResources().getDimension(R.dimen.DIMEN_80DP));
        valuePaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setTextSize(getResources().getDimension(R.dimen.DIMEN_23DP));
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);

        unitPaint = new Paint();
        unitPaint.setTextSize(getResources().getDimension(R.dimen.DIMEN_20DP));
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int x0 = w / 2;
        int y0 = h / 2;

        float textW = valuePaint.measureText("" + percent);
        float textC = titlePaint.measureText("二氧化碳");
        float textU = unitPaint.measureText("ppm");

        valuePaint.setColor(Color.WHITE);
        // Lines are spaced by fractions of y0: with h 800 (y0 400), the title baseline is at 200,
        // the value at 363.6 and the unit at 500, each plus half a text size. The unit's offset
        // uses the value text size, not its own.
        canvas.drawText("二氧化碳", x0 - textC / 2, y0 / 2 + titlePaint.getTextSize() / 2, titlePaint);
        canvas.drawText("" + percent, x0 - textW / 2, (float) (y0 / 1.1 + valuePaint.getTextSize() / 2), valuePaint);
        canvas.drawText("ppm", x0 - textU / 2, (float) (y0 / 0.8 + valuePaint.getTextSize() / 2), unitPaint);

        tickPaint.setColor(baseColor);
        tickPaint.setStrokeWidth(baseTickWidth);

        canvas.save();
        canvas.translate(0, y0);
        canvas.rotate(-50, x0, 0);
        int circleSize = 999;
        int j = 10;
        // i runs 0, 10, ..., 990, giving 100 ticks. Each step turns 2.8282827 degrees, so the 99
        // steps span about 280 degrees, from 50 degrees below the left side over the top to 50
        // degrees below the right.
        for (int i = 0; i < circleSize; i += j) {
            canvas.drawLine(0, 0, tickLength, 0, tickPaint);
            canvas.rotate(j * 0.28282827f, x0, 0);
        }
        canvas.restore();

        // now draw the value ticks
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(valueTickWidth);
        canvas.save();
        canvas.translate(0, y0);
        canvas.rotate(-50, x0, 0);
        // Integer division, then one tick for each started block of 10: percent 1000 gives m 200
        // and 20 ticks, and percent 1234 gives m 246 and 25 ticks. The ring fills at percent 4955
        // or more, and values below 5 draw none.
        int m = percent / 5;
        for (int i = 0; i < m; i += j) {
            canvas.drawLine(0, 0, tickLength, 0, tickPaint);
            canvas.rotate(j * 0.28282827f, x0, 0);
        }
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the smaller of the two spec sizes for both sides, without calling the superclass.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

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
