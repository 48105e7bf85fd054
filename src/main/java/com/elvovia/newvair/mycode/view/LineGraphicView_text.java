/*
 * Draws two value series as straight or smoothed lines over a shared horizontal grid, with numeric
 * labels on the left and text labels under each point. onSizeChanged captures the view size once
 * and derives the plot height and left margin. onDraw then draws the grid and lays out the x
 * positions, scales each value against totalValue into a point and strokes the first series, then
 * repeats the labels and points for the second series in a second colour. Both series take their x
 * coordinates from the positions computed for the first, and the point arrays are rebuilt on every
 * draw.
 */
package com.elvovia.newvair.mycode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.elvovia.newvair.R;

import java.util.ArrayList;

/**
 * 画线类
 */
@SuppressLint("DrawAllocation")
public class LineGraphicView_text extends View {

    /**
     * Two lines share one grid and one label row. onDraw draws nothing until values, secondValues
     * and labels are set and gridCount is nonzero; totalValue must then be nonzero too.
     */
    private LineStyle style = LineStyle.Curve;
    private Context context;
    private Resources resources;
    private Paint linePaint;
    private Paint secondPaint;
    private int bHeight = 0;       // 图表中想画多少了,不包括两部分margin
    private ArrayList<Double> values;   // 第一条线的值:从左到右
    /**
     * Filled by drawXLabels on each draw and read by both getPoints and getSecondPoints, so it
     * must be rebuilt before either point array.
     */
    private ArrayList<Integer> xPositions = new ArrayList<Integer>();       // 当前X位置
    private ArrayList<Double> secondValues;     // 第二条线的值:从左到右
    private ArrayList<Integer> secondXPositions = new ArrayList<Integer>(); // 当前第二条的X位置
    private int viewHeight;
    private int viewWidth;
    private int marginTop = 20;
    private int marginBottom = 40;
    private int marginLeft;
    private ArrayList<String> labels;   // String values in the bottom of graphic 
    private int gridCount;                //坐标维度
    private int totalValue;                     // 表示最大值
    private int stepValue;                   // 每格的表示
    /**
     * Cleared after the first onSizeChanged, so later size changes leave the stored width, height,
     * bHeight and marginLeft as they were.
     */
    private boolean firstLayout = true;

    private Point[] curvePoints;
    private Point[] secondPoints;
    private DisplayMetrics displayMetrics;

    public LineGraphicView_text(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Rounds to the nearest pixel: at density 3.0, 12 dp gives 36.5, truncated to 36; at density
     * 1.5, 2.5 dp gives 4.25, so 4.
     */
    private int dpToPx(float dp) {
        return ((int) (dp * displayMetrics.density + 0.5f));
    }

    /**
     * 初始化相应值
     */
    private void init() {
        resources = context.getResources();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // gain the screen arguments (dpi and so on)
        displayMetrics = new DisplayMetrics();
        // Density is read once here from the default display's metrics and is used by every later
        // dpToPx call.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * 画背景线
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        for (int i = 0; i < gridCount + 1; i++) {
            // Lines run upward from the baseline: with bHeight 400, gridCount 4 and marginTop 20,
            // line i sits at y 420, 320, 220, 120, 20. The step bHeight / gridCount is integer
            // division, so with bHeight 401 and gridCount 3 the top line lands at 22, not 20.
            canvas.drawLine(marginLeft, bHeight - bHeight / gridCount * i + marginTop, viewWidth - marginLeft,
                    bHeight - bHeight / gridCount * i + marginTop, linePaint);


            drawLabel(String.valueOf(stepValue * i), marginLeft / 2,
                    bHeight - bHeight / gridCount * i + marginTop, canvas);

        }
    }

    /**
     * 画label标签
     *
     * @param text
     * @param x
     * @param y
     * @param canvas
     */
    private void drawLabel(String text, int x, int y, Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dpToPx(12));
        p.setColor(resources.getColor(R.color.color_999999));
        p.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, p);
    }

    /**
     * 在每一个点X轴的位置写文字：09、10、11。。。
     *
     * @param canvas
     */
    private void drawXLabels(Canvas canvas) {
        xPositions.clear();
        for (int i = 0; i < values.size(); i++) {
            // Points are spaced evenly from marginLeft by integer division: width 1080, marginLeft
            // 90 and 6 values give a step of 165, so x = 90, 255, ..., 915, one step short of the
            // right edge.
            xPositions.add(marginLeft + (viewWidth - marginLeft) / values.size() * i);
            // The label baseline is 26 dp below bHeight, with no marginTop added; labels must hold
            // at least values.size() entries.
            drawLabel(labels.get(i), marginLeft + (viewWidth - marginLeft) / values.size() * i,
                    bHeight + dpToPx(26), canvas);
        }
    }

    /**
     * 在每一个点X轴的位置写文字：09、10、11。。。————画第二条的线
     *
     * @param canvas
     */
    private void drawSecondXLabels(Canvas canvas) {
        secondXPositions.clear();
        for (int i = 0; i < secondValues.size(); i++) {
            secondXPositions.add(marginLeft + (viewWidth - marginLeft) / secondValues.size()
                    * i);
            // The spacing here uses values.size(), so these labels land on the same spots as those
            // drawn by drawXLabels.
            drawLabel(labels.get(i), marginLeft + (viewWidth - marginLeft) / values.size() * i,
                    bHeight + dpToPx(26), canvas);
        }
    }

    /**
     * 画婉转的曲线
     *
     * @param canvas
     */
    private void drawCurve(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        // Each segment is its own Path; with fewer than two points the loop body never runs and
        // nothing is drawn.
        for (int i = 0; i < curvePoints.length - 1; i++) {
            p1 = curvePoints[i];
            p2 = curvePoints[i + 1];
            // Both control points share the segment's middle x and keep the end points' y values,
            // so the curve leaves and enters each point horizontally: from (90,320) to (255,200)
            // the controls are (172,320) and (172,200).
            int midX = (p1.x + p2.x) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.y = p1.y;
            p3.x = midX;
            p4.y = p2.y;
            p4.x = midX;
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, p2.x, p2.y);
            canvas.drawPath(path, linePaint);
        }

    }

    /**
     * 画婉转的曲线————第二条线
     *
     * @param canvas
     */
    private void drawSecondCurve(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        for (int i = 0; i < secondPoints.length - 1; i++) {
            p1 = secondPoints[i];
            p2 = secondPoints[i + 1];
            int midX = (p1.x + p2.x) / 2;
            Point p3 = new Point();
            Point p4 = new Point();
            p3.y = p1.y;
            p3.x = midX;
            p4.y = p2.y;
            p4.x = midX;
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.cubicTo(p3.x, p3.y, p4.x, p4.y, p2.x, p2.y);
            canvas.drawPath(path, secondPaint);
        }
    }

    /**
     * 画直线————第二条线
     *
     * @param canvas
     */
    private void drawSecondLine(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        for (int i = 0; i < secondPoints.length - 1; i++) {
            p1 = secondPoints[i];
            p2 = secondPoints[i + 1];
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, secondPaint);
        }
    }


    /**
     * 画直线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        Point p1 = new Point();
        Point p2 = new Point();
        for (int i = 0; i < curvePoints.length - 1; i++) {
            p1 = curvePoints[i];
            p2 = curvePoints[i + 1];
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
        }

    }

    /**
     * 获取第一条上各个点的坐标
     *
     * @return
     */
    private Point[] getPoints() {
        Point[] points = new Point[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // A Double divided by an int keeps the fraction: value 25 of total 100 with bHeight
            // 400 gives 100, flipped to 300, so y = 320. Values above totalValue rise past
            // marginTop, and negative values fall below the baseline.
            int value = (int) (bHeight * (values.get(i) / totalValue));
            value = bHeight - value;
            points[i] = new Point(xPositions.get(i), value + marginTop);

        }
        return points;
    }

    /**
     * 获取第二条上各个点的坐标
     *
     * @return
     */
    private Point[] getSecondPoints() {
        Point[] points = new Point[secondValues.size()];
        for (int i = 0; i < secondValues.size(); i++) {
            int value = (int) (bHeight * (secondValues.get(i) / totalValue));
            value = bHeight - value;
            // Takes x from the first series' xPositions, so secondValues must not have more
            // entries than values, or get(i) throws.
            points[i] = new Point(xPositions.get(i), value + marginTop);

        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 没有数据时不画
        if (values == null || secondValues == null || labels == null || gridCount == 0) {
            return;
        }
        // linePaint is shared with the grid, so it is set to grey before drawGrid and switched to
        // the line colour afterwards; the stroke width set below stays on the paint into the next
        // draw's grid.
        linePaint.setColor(resources.getColor(R.color.color_999999));
        drawGrid(canvas);
        // Must run before getPoints because it fills xPositions.
        drawXLabels(canvas);
        curvePoints = getPoints();
        linePaint.setColor(resources.getColor(R.color.color_ff4631));
        linePaint.setStrokeWidth(dpToPx(2.5f));
        linePaint.setStyle(Paint.Style.STROKE);
        if (style == LineStyle.Curve) {
            drawCurve(canvas);
        } else {
            drawLine(canvas);
        }
        linePaint.setStyle(Paint.Style.FILL);
        // from here, draw the second line
        drawSecondXLabels(canvas);
        secondPoints = getSecondPoints();
        secondPaint.setColor(resources.getColor(R.color.color_blue));
        secondPaint.setStrokeWidth(dpToPx(2.5f));
        secondPaint.setStyle(Paint.Style.STROKE);
        if (style == LineStyle.Curve) {
            drawSecondCurve(canvas);
        } else {
            drawSecondLine(canvas);
        }
        secondPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth and getHeight are read in place of w and h. bHeight keeps any nonzero value set
        // through setBheight before this first layout; otherwise a height of 600 with marginBottom
        // 40 gives 560.
        if (firstLayout) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            System.out.println("getwidth() == " + getWidth());
            System.out.println("getHeight() == " + getHeight());
            if (bHeight == 0)
                bHeight = viewHeight - marginBottom;
            this.marginLeft = dpToPx(30);
            firstLayout = false;
        }
    }

    /**
     * bHeight: 表示Y轴的高度，一般用于直接设置
     *
     * @param bHeight
     */
    public void setBheight(int bHeight) {
        // A nonzero value set before the first size change stops bHeight being derived from the
        // view height; a value set later is used as is on the next draw.
        this.bHeight = bHeight;
    }

    /**
     * marginb：界面和Y轴的边界
     *
     * @param marginb
     */
    public void setMarginb(int marginb) {
        // Only matters if set before the first size change, because marginBottom is read only when
        // bHeight is first derived.
        this.marginBottom = marginb;
    }

    /**
     * margint：图表顶部的边距
     *
     * @param margint
     */
    public void setMargint(int margint) {
        this.marginTop = margint;
    }

    /**
     * 设置曲线样式，默认是Curve
     *
     * @param mstyle
     */
    public void setMstyle(LineStyle mstyle) {
        // Curve selects the two curve methods; any other value selects the straight-segment
        // methods.
        this.style = mstyle;
    }

    /**
     * 每格的刻度值
     *
     * @param stepValue
     */
    public void setStepValue(int stepValue) {
        // Grid line i is labelled stepValue * i. For labels to match the plotted points, stepValue *
        // gridCount should equal the total value.
        this.stepValue = stepValue;
    }

    /**
     * 最大值
     *
     * @param totalvalue
     */
    public void setTotalvalue(int totalvalue) {
        this.totalValue = totalvalue;
    }

    private enum LineStyle {
        Line, Curve
    }

}
