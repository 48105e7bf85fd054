/*
 * Custom View that draws a temperature gauge: a centred title, the value and a degree unit, a ring
 * of tick marks for a scale running from -40 upward, and white ticks over the same positions up to
 * the stored value. The constructors load colours and a starting value from styled attributes.
 * onMeasure forces a square. setPercent stores a value and schedules the redraw.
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

public class ShowPercentView_wendu extends View {
    private Paint arcPaint,valuePaint,titlePaint,unitPaint;
    private int trackColor;
    private int progressColor;
    private int alertColor;
    private int tickCount = 30;
    /**
     * These initialisers run after the View super constructor, so getResources works. Ticks are
     * 2dp wide and 12dp long.
     */
    private int trackStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_2DP);
    private int progressStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_2DP);
    private int tickLength = (int) this.getResources().getDimension(R.dimen.DIMEN_12DP);
    private float percent;

    public ShowPercentView_wendu(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ShowPercentView_wendu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }
    public ShowPercentView_wendu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Reads indices 0 to 3 of the ShowPercentView styleable, with defaults when they are
        // absent, then recycles the TypedArray. It also builds the paints that onDraw reuses.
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
        // String concatenation of a float always shows at least one decimal, so 20 is drawn as
        // "20.0" and 23.5 as "23.5".
        String percentString = percent + "";
        String title = "温度";
        String unit = "℃";
        float percentTextWidth = valuePaint.measureText(percentString);
        float titleTextWidth = titlePaint.measureText(title);
        float unitTextWidth = unitPaint.measureText(unit);

        valuePaint.setColor(Color.WHITE);//设置数字颜色

        // With a 300 px view, centerY 150 puts the baselines near 75, 136 and 188 pixels, each
        // plus half a text size. The unit line uses half of valuePaint's size.
        canvas.drawText(title, centerX - titleTextWidth / 2, centerY/2 + titlePaint.getTextSize() / 2, titlePaint);//title：温度
        canvas.drawText(percentString, centerX - percentTextWidth / 2, (float) (centerY/1.1 + valuePaint.getTextSize() / 2), valuePaint);//数字
        canvas.drawText(unit, centerX - unitTextWidth / 2, (float) (centerY/0.8 + valuePaint.getTextSize() / 2), unitPaint);//unit:℃
        arcPaint.setColor(trackColor);
        arcPaint.setStrokeWidth(trackStrokeWidth);
        canvas.save();
        // Rotating about (centerX, 0) after the translation turns each left-edge tick around the
        // view centre. The -50 degree start places the first tick 50 degrees counter-clockwise
        // from the left edge.
        canvas.translate(0, centerY);
        canvas.rotate(-50,centerX,0);
        // i runs -40, -37, …, 122, giving 55 ticks, each 5.1533742 degrees past the last, for
        // about 283.4 degrees in all.
        for (int i=-40; i<125; i+=3){
            canvas.drawLine(0,0,tickLength,0,arcPaint);
            canvas.rotate(3*1.7177914f,centerX,0);
        }
        canvas.restore();
        arcPaint.setColor(0xffffffff);
        arcPaint.setStrokeWidth(progressStrokeWidth);
        canvas.save();
        canvas.translate(0, centerY);
        canvas.rotate(-50, centerX, 0);
        // Uses the same start and step as the track, so a value of 20 paints i = -40 … 17, which
        // is 20 ticks. A value of -40 or below paints none, and all 55 fill once the value exceeds
        // 122.
        for (int i = -40; i < percent; i+=3) {
            canvas.drawLine(0, 0, tickLength, 0, arcPaint);
            canvas.rotate(3 * 1.7177914f, centerX, 0);
        }
        canvas.restore();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller offered size becomes both dimensions, so the view is square.
        int size = (parentWidth < parentHeight) ? parentWidth : parentHeight;
        setMeasuredDimension(size, size);
    }

    public void setPercent(float percent) {
        // postInvalidate allows calls from any thread; the redraw runs on the UI thread.
        this.percent = percent;
        postInvalidate();
    }
}
