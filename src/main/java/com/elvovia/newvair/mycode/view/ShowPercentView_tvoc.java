/*
 * Custom View that draws a TVOC gauge: a centred title, the value formatted to two decimals and a
 * unit line, a ring of tick marks in the track colour, and white ticks over the same positions
 * counted from the stored value scaled by ten. The constructors load colours and a starting value
 * from styled attributes. onMeasure forces a square. setPercent stores a new value and schedules
 * the redraw.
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

import java.text.DecimalFormat;

public class ShowPercentView_tvoc extends View {
    private Paint arcPaint,valuePaint,titlePaint,unitPaint;
    private int trackColor;//未完成颜色
    private int progressColor;
    private int alertColor;
    private int tickCount = 30;
    /**
     * Field initialisers run after the View super constructor, so resources can be read here.
     * Ticks are 2dp wide and 12dp long.
     */
    private int trackStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_2DP);
    private int progressStrokeWidth = (int) this.getResources().getDimension(R.dimen.DIMEN_2DP);
    private int tickLength = (int) this.getResources().getDimension(R.dimen.DIMEN_12DP);
    private float percent;

    public ShowPercentView_tvoc(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public ShowPercentView_tvoc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }
    public ShowPercentView_tvoc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Reads indices 0 to 3 of the ShowPercentView styleable, with defaults for absent ones,
        // then recycles the TypedArray. It also builds the paints that onDraw reuses.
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
        // Always shows two decimals: 0.456 becomes "0.46" and 1 becomes "1.00". Separators follow
        // the default locale.
        String percentString = new DecimalFormat("##0.00").format(percent);
        String title = "TVOC";
        String unit = "mg/m³";
        float percentTextWidth = valuePaint.measureText(percentString);
        float titleTextWidth = titlePaint.measureText(title);
        float unitTextWidth = unitPaint.measureText(unit);

        valuePaint.setColor(Color.WHITE);//设置数字颜色

        // For a 300 px view centerY is 150, so the baselines sit near 75, 136 and 188 pixels, each
        // plus half a text size. The unit line adds half of valuePaint's size rather than its own
        // paint's.
        canvas.drawText(title, centerX - titleTextWidth / 2, centerY/2 + titlePaint.getTextSize() / 2, titlePaint);//title：TVOC
        canvas.drawText(percentString, centerX - percentTextWidth / 2, (float) (centerY/1.1 + valuePaint.getTextSize() / 2), valuePaint);//数字
        canvas.drawText(unit, centerX - unitTextWidth / 2, (float) (centerY/0.8 + valuePaint.getTextSize() / 2), unitPaint);//单位
        arcPaint.setColor(trackColor);
        arcPaint.setStrokeWidth(trackStrokeWidth);
        canvas.save();
        // After the translation, rotating about (centerX, 0) turns each left-edge tick around the
        // view centre. The -50 degree start places the first tick 50 degrees counter-clockwise
        // from the left edge.
        canvas.translate(0, centerY);//整体移动
        canvas.rotate(-50,centerX,0);
        // Fifty track ticks, each 5.714286 degrees past the last, cover about 285.7 degrees.
        for (int i=0; i<100; i+=2){
            canvas.drawLine(0,0,tickLength,0,arcPaint);
            canvas.rotate(2*2.857143f,centerX,0);
        }
        canvas.restore();
        arcPaint.setColor(0xffffffff);
        arcPaint.setStrokeWidth(progressStrokeWidth);
        canvas.save();
        canvas.translate(0, centerY);
        canvas.rotate(-50, centerX, 0);
        // The value is multiplied by 10 before the comparison, so 0.45 gives 4.5 and paints ticks
        // for i = 0, 2, 4 (three ticks). All 50 positions fill only once the value exceeds 9.8.
        for (int i = 0; i < percent*10; i+=2) {
            canvas.drawLine(0, 0, tickLength, 0, arcPaint);//画短刻度
            canvas.rotate(2 * 2.857143f, centerX, 0);//旋转短刻度
        }
        canvas.restore();

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller offered size becomes both dimensions, so the tick circle fits the view.
        int size = (parentWidth < parentHeight) ? parentWidth : parentHeight;
        setMeasuredDimension(size, size);
    }

    public void setPercent(float percent) {
        // postInvalidate may be called from any thread; onDraw picks up the new value on the next
        // frame.
        this.percent = percent;
        postInvalidate();
    }
}
