/*
 * Draws a line chart on a Canvas: grid lines with value labels on the left, x labels along the
 * bottom, and a primary and a secondary series, each drawn as smoothed cubic segments or straight
 * lines. setData stores the lists and the scale and requests a redraw, onSizeChanged takes the
 * view size and the plot height, and onDraw recomputes all geometry on every pass. drawXLabels
 * fills primaryXs and both point builders read it, so the label pass must run before the points
 * are built.
 */
package com.elvovia.newvair.mycode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.elvovia.newvair.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LineGraphicView extends View {
	private enum LineStyle {
		Line, Curve
	}

	private Context context;
	/** 画网格和负责要素曲线 */
	private Paint primaryPaint;
	/** 画主要要素曲线 */
	private Paint secondaryPaint;
	/** 计算后绘图区域宽度 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * 计算后绘图区域高度
	 */
	private int bottomHeight = 0;
	/**
	 * 左侧缩进宽度
	 */
	private int paddingLeft;
	/**
	 * 配置文件相关
	 */
	private Resources resources;
	/**
	 * X标签文本
	 */
	private ArrayList<String> labels;
	/** 数据类型，决定纵坐标标签格式 */
	private String metricType;
	/** 负责要素值 */
	private ArrayList<Float> primaryValues;
	/** 主要要素值 */
	private ArrayList<Float> secondaryValues;
	/**
	 * Rebuilt by getPoints on every draw from primaryXs and the values.
	 */
	private Point[] primaryPoints;
	private LineStyle style = LineStyle.Curve;
	/**
	 * Never set to false in this class, so each size change re-reads width, height and indent,
	 * while bottomHeight keeps whatever value it first got.
	 */
	private boolean firstLayout = true;

	private DisplayMetrics displayMetrics;
	/**
	 * 主要要素点
	 */
	private Point[] secondaryPoints;
	/**
	 * 绘图边界距离
	 */

	private int marginTop = (int) getResources().getDimension(R.dimen.DIMEN_10DP);
	private int marginBottom = (int) getResources().getDimension(R.dimen.DIMEN_25DP);
	/**
	 * 配置信息
	 */

	private float maxValue;
	/**
	 * Value step between grid lines; labels read it on every draw, but gridCount is only derived
	 * from it in setData.
	 */
	private float stepValue;
	/**
	 * X pixel position of each primary value, rebuilt by drawXLabels on each draw and shared by
	 * both series.
	 */
	private ArrayList<Integer> primaryXs = new ArrayList<Integer>();
	private ArrayList<Integer> secondaryXs = new ArrayList<Integer>();
	/**
	 * 网格数量
	 */
	private float gridCount;

	public LineGraphicView(Context context) {
		this(context, null);
	}

	public LineGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();

	}

	/**
	 * Rounds dp to the nearest pixel with the window's density, e.g. 2 dp at density 2.75 gives
	 * (int)(5.5 + 0.5) = 6 px.
	 */
	private int dpToPx(float value) {
		float scale = displayMetrics.density;
		return (int) (value * scale + 0.5f);
	}

	/**
	 * 初始化画笔
	 */

	private void initPaints() {
		resources = context.getResources();
		primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}

	/**
	 * 绘制网格及网格标签
	 * 
	 * @param canvas
	 */
	private void drawGrid(Canvas canvas) {
		// Draws gridCount + 1 lines from the bottom up, spaced by the integer (int)(bottomHeight /
		// gridCount). For example, maxValue 60 and step 10 give gridCount 6; with bottomHeight 400
		// and marginTop 10 the spacing is 66, so the lines sit at y = 410, 344, ..., 14. The label
		// for line i is drawn at the same y near the left edge.
		for (int i = 0; i < (gridCount + 1); i++) {
			// 网格

			canvas.drawLine(paddingLeft, bottomHeight - (int) (bottomHeight / gridCount) * i + marginTop, viewWidth - paddingLeft, bottomHeight
					- (int) (bottomHeight / gridCount) * i + marginTop, primaryPaint);
			// 提示信息

			DecimalFormat df = null;
			// tvoc and pa labels show one decimal; all other types are rounded to whole numbers.
			if ("tvoc".equals(metricType) || "pa".equals(metricType)) {
				df = new DecimalFormat("##0.0");
			} else {
				df = new DecimalFormat("##0");
			}

			String label = df.format(stepValue * i);
			drawLabel(label, paddingLeft / 8, bottomHeight - (int) (bottomHeight / gridCount) * i + marginTop, canvas);

		}

	}

	private void drawLabel(String text, int x, int y, Canvas canvas) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(getResources().getDimension(R.dimen.DIMEN_12DP));
		p.setColor(resources.getColor(R.color.white77));
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, y, p);

	}

	/**
	 * 绘制X坐标标签
	 * 
	 * @param canvas
	 */
	private void drawXLabels(Canvas canvas) {
		// Cleared first so the list holds exactly one entry per value for this draw instead of
		// growing every frame.
		primaryXs.clear();
		if (labels != null && primaryValues != null) {

			for (int i = 0; i < primaryValues.size(); i++) {
				// Each value gets a slot of (viewWidth - paddingLeft) / n px, integer-divided. For
				// example, 1000 wide, indent 120, 7 values gives slots of 125 at x = 120, 245,
				// ..., 870. Positions are taken again on every draw, so they follow the current
				// width and data.
				primaryXs.add(paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i);
				drawLabel(labels.get(i), paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i, (int) (bottomHeight
						+ getResources().getDimension(R.dimen.DIMEN_22DP)), canvas);
			}
		}
	}

	/**
	 * 绘制X坐标标签
	 * 
	 * @param canvas
	 */
	private void drawSecondaryLabels(Canvas canvas) {
		secondaryXs.clear();
		if (secondaryValues != null) {

			for (int i = 0; i < secondaryValues.size(); i++) {
				secondaryXs.add(paddingLeft + (viewWidth - paddingLeft) / secondaryValues.size() * i);
				drawLabel(labels.get(i), paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i, (int) (bottomHeight
						+ getResources().getDimension(R.dimen.DIMEN_22DP)), canvas);
			}
		}
	}

	/**
	 * 绘制负责要素曲线
	 * 
	 */
	private void drawCurve(Canvas canvas) {
		if (primaryPoints != null) {
			Point point1 = new Point();
			Point point2 = new Point();
			for (int i = 0; i < primaryPoints.length - 1; i++) {
				Point p1 = primaryPoints[i];
				Point p2 = primaryPoints[i + 1];
				// Each segment is a cubic whose two control points share the midpoint x and take
				// the y of the nearer end, so the curve leaves and enters each point level. From
				// (100, 50) to (200, 150) the controls are (150, 50) and (150, 150).
				int midX = (p1.x + p2.x) / 2;
				point1 = new Point();
				point2 = new Point();
				point1.y = p1.y;
				point1.x = midX;
				point2.y = p2.y;
				point2.x = midX;
				Path path = new Path();
				path.moveTo(p1.x, p1.y);
				path.cubicTo(point1.x, point1.y, point2.x, point2.y, p2.x, p2.y);
				canvas.drawPath(path, primaryPaint);

			}
		}

	}

	/**
	 * 绘制主要要素曲线
	 * 
	 */
	private void drawSecondaryCurve(Canvas canvas) {
		Point point1 = new Point();
		Point point2 = new Point();
		if (secondaryPoints != null) {
			for (int i = 0; i < secondaryPoints.length - 1; i++) {
				Point p1 = secondaryPoints[i];
				Point p2 = secondaryPoints[i + 1];
				int midX = (p1.x + p2.x) / 2;
				point1 = new Point();
				point2 = new Point();
				point1.y = p1.y;
				point1.x = midX;
				point2.y = p2.y;
				point2.x = midX;
				Path path = new Path();
				path.moveTo(p1.x, p1.y);
				path.cubicTo(point1.x, point1.y, point2.x, point2.y, p2.x, p2.y);
				canvas.drawPath(path, secondaryPaint);

			}
		}

	}

	private void drawSecondaryLine(Canvas canvas) {
		Point point1 = new Point();
		Point point2 = new Point();
		if (secondaryPoints != null) {
			for (int i = 0; i < secondaryPoints.length - 1; i++) {
				Point p1 = secondaryPoints[i];
				Point p2 = secondaryPoints[i + 1];
				canvas.drawLine(p1.x, p1.y, p2.x, p2.y, secondaryPaint);
			}
		}

	}

	private void drawPrimaryLine(Canvas canvas) {
		Point point1 = new Point();
		Point point2 = new Point();
		for (int i = 0; i < primaryPoints.length - 1; i++) {
			Point p1 = primaryPoints[i];
			Point p2 = primaryPoints[i + 1];
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, primaryPaint);
		}
	}

	private Point[] getPoints() {
		if (primaryValues == null) {
			return null;
		} else {
			Point points[] = new Point[primaryValues.size()];

			for (int i = 0; i < primaryValues.size(); i++) {
				// Values scale linearly against maxValue and are then flipped, since canvas y
				// grows downward. With bottomHeight 400, maxValue 60 and value 30, h = 400 - 200 =
				// 200, so y = 210 with marginTop 10; a value of 0 lands on the bottom grid line.
				int h = bottomHeight - (int) (primaryValues.get(i) / maxValue * bottomHeight);
				points[i] = new Point(primaryXs.get(i), h + marginTop);
			}
			return points;
		}

	}

	private Point[] getSecondaryPoints() {
		if (secondaryValues == null) {
			return null;
		} else {
			Point points[] = new Point[secondaryValues.size()];
			for (int i = 0; i < secondaryValues.size(); i++) {
				int h = bottomHeight - (int) (secondaryValues.get(i) / maxValue * bottomHeight);
				// Uses primaryXs, so the secondary series is placed at the same x positions as the
				// primary.
				points[i] = new Point(primaryXs.get(i), h + marginTop);
			}
			return points;
		}

	}

	/**
	 * Only stores the inputs and invalidates; all pixel geometry is computed in onDraw.
	 * primaryValues must be non-null, because its size is read here.
	 */
	public void setData(ArrayList<Float> primaryValues, ArrayList<String> labels, float maxValue, float stepValue, ArrayList<Float> secondaryValues,
			String type) {
		this.maxValue = maxValue;
		this.stepValue = stepValue;
		this.primaryPoints = new Point[primaryValues.size()];
		this.labels = labels;
		this.primaryValues = primaryValues;
		// Number of grid intervals, e.g. maxValue 60 and stepValue 10 give 6.
		this.gridCount = maxValue / stepValue;
		this.secondaryValues = secondaryValues;
		this.metricType = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制网格及网格标签
		primaryPaint.setColor(resources.getColor(R.color.white88));
		drawGrid(canvas);
		// 绘制X坐标标签

		drawXLabels(canvas);
		// 绘制负责要素曲线
		primaryPoints = getPoints();
		primaryPaint.setColor(resources.getColor(R.color.color_blue));
		primaryPaint.setStrokeWidth(dpToPx(2));
		primaryPaint.setStyle(Style.STROKE);
		if (style == LineStyle.Curve) {
			drawCurve(canvas);

		} else {
			drawPrimaryLine(canvas);

		}
		// Style goes back to FILL after the stroke pass; the same paint draws the grid at the next
		// onDraw.
		primaryPaint.setStyle(Style.FILL);
		// 主要要素标签
		drawSecondaryLabels(canvas);
		// 绘制主要要素曲线
		secondaryPoints = getSecondaryPoints();
		secondaryPaint.setColor(resources.getColor(R.color.color_ff4631));
		secondaryPaint.setStrokeWidth(dpToPx(2));
		secondaryPaint.setStyle(Style.STROKE);
		if (style == LineStyle.Curve) {
			drawSecondaryCurve(canvas);
		} else {
			drawSecondaryLine(canvas);
		}
		secondaryPaint.setStyle(Style.FILL);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (firstLayout) {
			viewHeight = this.getHeight();
			viewWidth = this.getWidth();
			System.out.println("getwidth() == " + getWidth());
			System.out.println("getHeight() == " + getHeight());
			// Only derives bottomHeight while it is still zero, so a height set through setBheight
			// before layout is kept, and later resizes do not change it.
			if (bottomHeight == 0) {
				bottomHeight = viewHeight - marginBottom;
			}
			paddingLeft = (int) getResources().getDimension(R.dimen.DIMEN_40DP);
		}
	}

	// 自定义参数设置接口
	// 绘图区域高度
	public void setBheight(int bheight) {
		// Replaces the plot height directly; if called before layout, onSizeChanged leaves it
		// alone.
		this.bottomHeight = bheight;
	}

	// 画布底边距
	public void setMarginb(int marginb) {
		// Only read by onSizeChanged while bottomHeight is zero, so it must be set before the
		// first layout to matter.
		this.marginBottom = marginb;
	}

	// 画布顶边距
	public void setMargint(int margint) {
		// Read on every draw, so it applies from the next redraw.
		this.marginTop = margint;
	}

	// 曲线样式
	public void setMstyle(LineStyle mstyle) {
		this.style = mstyle;
	}

	// 纵坐标间隔
	public void setStepValue(int value) {
		// gridCount is not recomputed here, so this changes the label values but not the number of
		// grid lines until setData runs.
		this.stepValue = value;
	}

	// 纵坐标最大值
	public void setTotalvalue(int value) {
		this.maxValue = value;
	}

}
