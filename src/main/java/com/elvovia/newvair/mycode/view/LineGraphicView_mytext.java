/*
 * Draws a grid, x labels and a primary and a secondary series, recomputing all geometry on each
 * onDraw from the stored lists, the scale and the size taken at the first layout. Each draw runs
 * the grid, then the x labels, then the primary points and line, then the secondary points and
 * line. The x label pass fills primaryXs and both point builders read it, so that order must hold.
 * Labels and the indent are sized with the context's resource density, and the series stroke with
 * the window metrics density.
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

/**
 * Same chart as LineGraphicView, but margins are in raw px and labels always have one decimal.
 * onDraw draws nothing until the values and labels are set.
 */
public class LineGraphicView_mytext extends View {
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
	/** 负责要素值 */
	private ArrayList<Float> primaryValues;
	/** 主要要素值 */
	private ArrayList<Float> secondaryValues;
	private Point[] primaryPoints;
	private LineStyle style = LineStyle.Curve;
	private boolean firstLayout = true;
	private DisplayMetrics displayMetrics;
	/**
	 * 主要要素点
	 */
	private Point[] secondaryPoints;
	/**
	 * 绘图边界距离
	 */

	private int marginTop = 20;
	private int marginBottom = 40;
	/**
	 * 配置信息
	 */
	
	private float maxValue;
	private float stepValue;
	private ArrayList<Integer> primaryXs = new ArrayList<>();
	private ArrayList<Integer> secondaryXs = new ArrayList<>();
	/**
	 * 网格数量
	 */
	private float gridCount;




	public LineGraphicView_mytext(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();

	}

	private int dpToPx(float value) {
		float scale = displayMetrics.density;
		return (int) (value * scale + 0.5f);
	}
	/**
	 * Static variant using the context's resource density; 12 dp at density 3 gives (int)(36.5) =
	 * 36 px, and 40 dp gives 120.
	 */
	public static int dpToPx( Context context,float dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp*scale + 0.5f);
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
		// Draws gridCount + 1 lines upward from bottomHeight + marginTop, spaced by the integer
		// (int)(bottomHeight / gridCount). With bottomHeight 360, gridCount 4 and marginTop 20,
		// they sit at y = 380, 290, 200, 110 and 20.
		for (int i = 0; i < (gridCount + 1); i++) {
			// 网格
			canvas.drawLine(paddingLeft, bottomHeight - (int) (bottomHeight / gridCount) * i + marginTop, viewWidth - paddingLeft, bottomHeight
					- (int) (bottomHeight / gridCount) * i + marginTop, primaryPaint);
			// 提示信息
			DecimalFormat   df=new   DecimalFormat("##0.0");
			// Label i is stepValue * i, so a step of 0.5 gives 0.0, 0.5, 1.0 and so on.
			String label = df.format(stepValue * i);
			drawLabel(label, paddingLeft / 8, bottomHeight - (int) (bottomHeight / gridCount) * i + marginTop, canvas);

		}

	}

	private void drawLabel(String text, int x, int y, Canvas canvas) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(dpToPx(context,12));
		p.setColor(resources.getColor(R.color.color_999999));
		p.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, y, p);

	}

	/**
	 * 绘制X坐标标签
	 * 
	 * @param canvas
	 */
	private void drawXLabels(Canvas canvas) {
		primaryXs.clear();
		// Each value gets a slot of (viewWidth - paddingLeft) / n px, integer-divided. With width
		// 1000, a 120 px indent and 8 values, the slots are 110 wide at x = 120, 230, ..., 890.
		// The list is cleared first so it holds one entry per value.
		for (int i = 0; i < primaryValues.size(); i++) {
			primaryXs.add(paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i);
			// Baseline is bottomHeight + 35 dp, while the plot's bottom line is at bottomHeight +
			// marginTop.
			drawLabel(labels.get(i), paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i, bottomHeight
					+ dpToPx(context,35), canvas);
		}
	}

	/**
	 * 绘制X坐标标签
	 * 
	 * @param canvas
	 */
	private void drawSecondaryLabels(Canvas canvas) {
		secondaryXs.clear();
		for (int i = 0; i < secondaryValues.size(); i++) {
			secondaryXs.add(paddingLeft + (viewWidth - paddingLeft) / secondaryValues.size() * i);
			drawLabel(labels.get(i), paddingLeft + (viewWidth - paddingLeft) / primaryValues.size() * i, bottomHeight
					+ dpToPx(context,35), canvas);
		}
	}

	/**
	 * 绘制负责要素曲线
	 * 
	 */
	private void drawCurve(Canvas canvas) {
		Point point1 = new Point();
		Point point2 = new Point();
		for (int i = 0; i < primaryPoints.length - 1; i++) {
			Point p1 = primaryPoints[i];
			Point p2 = primaryPoints[i + 1];
			// Control points share the segment's middle x and keep each end's y, giving a smooth S
			// from point to point; (0, 100) to (80, 20) uses controls (40, 100) and (40, 20).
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

	/**
	 * 绘制主要要素曲线
	 * 
	 */
	private void drawSecondaryCurve(Canvas canvas) {

		Point point1 = new Point();
		Point point2 = new Point();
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

	private void drawSecondaryLine(Canvas canvas) {

		Point point1 = new Point();
		Point point2 = new Point();
		for (int i = 0; i < secondaryPoints.length - 1; i++) {
			Point p1 = secondaryPoints[i];
			Point p2 = secondaryPoints[i + 1];
			canvas.drawLine(p1.x, p1.y, p2.x, p2.y, secondaryPaint);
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
		Point points[] = new Point[primaryValues.size()];
		for (int i = 0; i < primaryValues.size(); i++) {
			// Height scales linearly with value / maxValue and is flipped for canvas y: with
			// bottomHeight 360, maxValue 100 and value 25, h = 360 - 90 = 270, so y = 290 with
			// marginTop 20.
			int h = bottomHeight - (int) (primaryValues.get(i) / maxValue * bottomHeight);
			points[i] = new Point(primaryXs.get(i), h + marginTop);
		}
		return points;

	}

	private Point[] getSecondaryPoints() {
		Point points[] = new Point[secondaryValues.size()];
		for (int i = 0; i < secondaryValues.size(); i++) {
			int h = bottomHeight - (int) (secondaryValues.get(i) / maxValue * bottomHeight);
			// Reuses primaryXs, so secondary point i shares the x of primary point i.
			points[i] = new Point(primaryXs.get(i), h + marginTop);
		}
		return points;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 没有数据时不画
		if (primaryValues == null || secondaryValues == null || labels == null) {
			return;
		}
		// 绘制网格及网格标签
		primaryPaint.setColor(resources.getColor(R.color.color_999999));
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
		// Runs on the first size change only; firstLayout is cleared below, so later resizes keep
		// the first width, height, plot height and indent.
		if (firstLayout) {
			viewHeight = this.getHeight();
			viewWidth = this.getWidth();
			System.out.println("getwidth() == " + getWidth());
			System.out.println("getHeight() == " + getHeight());
			// A plot height set through setBheight before layout is kept; otherwise it is the view
			// height minus marginBottom, e.g. 400 - 40 = 360.
			if (bottomHeight == 0) {
				bottomHeight = viewHeight - marginBottom;
			}
			paddingLeft = dpToPx(context,40);
			firstLayout = false;
		}
	}

	// 自定义参数设置接口
	// 绘图区域高度
	public void setBheight(int bheight) {
		// Takes effect at the next draw; if set before layout, it also stops onSizeChanged from
		// deriving the height.
		this.bottomHeight = bheight;
	}

	// 画布底边距
	public void setMarginb(int marginb) {
		// Only read at the first size change, so later calls do not move the plot.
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
		// Read on each draw for the grid labels.
		this.stepValue = value;
	}

	// 纵坐标最大值
	public void setTotalvalue(int value) {
		// Read on each draw by both point builders as the value that maps to the plot's top.
		this.maxValue = value;
	}

}
