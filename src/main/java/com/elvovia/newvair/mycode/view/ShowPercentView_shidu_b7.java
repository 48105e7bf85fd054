/*
 * Custom View that draws a humidity gauge: a centred white title and percent sign, a ring of tick
 * marks in the track colour, and white ticks drawn over the same positions, with their count
 * following the stored value. The constructors load colours and a starting value from styled
 * attributes. onMeasure forces a square. setPercent stores a new value and schedules the redraw
 * that onDraw performs.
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

public class ShowPercentView_shidu_b7 extends View {
    private Paint arcPaint,valuePaint,titlePaint,unitPaint;
    private int trackColor;
    private int progressColor;
    private int alertColor;
    private int tickCount = 30;
    /**
     * Field initialisers run after the View super constructor returns, so getResources is
     * available here. The stroke widths and tick length are pixel sizes taken from dimension
     * resources.
     */
    private int trackStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_1DP);
    private int progressStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_1DP);
    private int tickLength = (int) this.getResources().getDimension(R.dimen.DIMEN_5DP);
    private float percent;

    public ShowPercentView_shidu_b7 (Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ShowPercentView_shidu_b7(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }
    public ShowPercentView_shidu_b7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * Reads indices 0 to 3 of the ShowPercentView styleable and uses the given defaults for any
     * that are absent. The TypedArray is recycled straight away. It also builds the paints that
     * onDraw reuses on every frame.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyle, 0);
        percent = a.getInt(0, 0);
        this.trackColor = a.getColor(1, getResources().getColor(R.color.white88));
        this.progressColor = a.getColor(2, 0xFF00FF00);
        this.alertColor = a.getColor(3, 0xFFFF0000);
        a.recycle();
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setTextSize(this.getResources().getDimension(R.dimen.DIMEN_40DP));
        valuePaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setTextSize(this.getResources().getDimension(R.dimen.DIMEN_23DP));
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);

        unitPaint = new Paint();
        unitPaint.setTextSize(this.getResources().getDimension(R.dimen.DIMEN_20DP));
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();
        int centerX = layoutWidth / 2;
        int centerY = layoutHeight / 2;
        String percentString = percent + "";
        String title = "湿度";
        String unit = "%";
        float percentTextWidth = valuePaint.measureText(percentString);
        float titleTextWidth = titlePaint.measureText(title);
        float unitTextWidth = unitPaint.measureText(unit);
        valuePaint.setColor(Color.WHITE);

        // Baselines are derived from the half height. In a 300 px view centerY is 150, so the
        // title sits near 107 plus half its text size, and the unit near 167 plus half of
        // valuePaint's size.
        canvas.drawText(title, centerX - titleTextWidth / 2, (float) (centerY / 1.4 + titlePaint.getTextSize() / 2), titlePaint);
        canvas.drawText(unit, centerX - unitTextWidth / 2, (float) (centerY / 0.9 + valuePaint.getTextSize() / 2), unitPaint);
        arcPaint.setColor(trackColor);
        arcPaint.setStrokeWidth(trackStrokeWidth);
        canvas.save();
        // Each tick is a short horizontal line from the left edge at mid-height, rotated about the
        // view centre (centerX, 0 after the translation). Starting at -50 degrees puts the first
        // tick 50 degrees counter-clockwise from the left edge.
        canvas.translate(0, centerY);
        canvas.rotate(-50,centerX,0);
        // Fifty ticks (i = 0, 2, …, 98), each rotated a further 5.714286 degrees, sweep about
        // 285.7 degrees.
        for (int i=0; i<100; i+=2){
            canvas.drawLine(0,0,tickLength,0,arcPaint);
            canvas.rotate(2*2.857143f,centerX,0);
        }
        canvas.restore();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(progressStrokeWidth);
        canvas.save();
        canvas.translate(0, centerY);
        canvas.rotate(-50, centerX, 0);
        // Uses the same start and step as the track, so a value of 45 paints ticks for i = 0, 2,
        // …, 44: 23 white ticks over the first 23 track positions. A value of 0 or below paints
        // none.
        for (int i = 0; i < percent; i+=2) {
            canvas.drawLine(0, 0, tickLength, 0, arcPaint);
            canvas.rotate(2 * 2.857143f, centerX, 0);
        }
        canvas.restore();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Taking the smaller offered size keeps the view square, so the circular tick layout fits.
        int size = (parentWidth < parentHeight) ? parentWidth : parentHeight;
        setMeasuredDimension(size, size);
    }

    public void setPercent(float percent) {
        // postInvalidate may be called from any thread; the redraw runs later on the UI thread.
        this.percent = percent;
        postInvalidate();
    }
}
