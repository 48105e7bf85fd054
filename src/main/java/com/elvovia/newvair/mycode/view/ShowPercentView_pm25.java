/*
 * Displays a square gauge with a fixed title, an integer reading in large text and a unit in the
 * middle, circled by 100 background ticks. The leading ticks are redrawn in white in proportion to
 * the reading. Each constructor calls initAttributes to read the ShowPercentView styled attributes
 * and build the paints, which onDraw reuses. onMeasure makes the view square, and setPercent
 * stores the value and requests a redraw.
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

public class ShowPercentView_pm25 extends View {

	private int scaleMax = 60;
	private int baseStrokeWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
	private int valueStrokeWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
	private int tickLength = (int) getResources().getDimension(R.dimen.DIMEN_16DP);

	private int percent;
	private int tickColor;
	private int normalColor;
	private int warnColor;

	private Paint tickPaint;
	private Paint valuePaint;
	private Paint titlePaint;
	private Paint unitPaint;

	public ShowPercentView_pm25(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public ShowPercentView_pm25(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public ShowPercentView_pm25(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}

	private void initAttributes(AttributeSet attrs, int def) {
		// Values are fetched by index within the ShowPercentView styleable array, so indices 0 to
		// 3 track the order declared there. recycle comes only after every read.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, def, 0);

		percent = a.getInt(0, 0);

		tickColor = a.getColor(1, getResources().getColor(R.color.white88));

		normalColor = a.getColor(2, Color.GREEN);
		warnColor = a.getColor(3, Color.RED);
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

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int centerR = width / 2;
		int centerX = height / 2;

		// The value and the labels are centred by offsetting half their measured width from
		// centerR, which holds half the view width.
		float valueTextWidth = valuePaint.measureText(percent + "");
		float titleTextWidth = titlePaint.measureText("室内PM2.5");
		float unitTextWidth = unitPaint.measureText("μg/m³");

		valuePaint.setColor(Color.WHITE);
		canvas.drawText("室内PM2.5", centerR - titleTextWidth / 2, (centerX / 2) + titlePaint.getTextSize() / 2, titlePaint);
		canvas.drawText(percent + "", centerR - valueTextWidth / 2, (float) ((centerX / 1.1) + valuePaint.getTextSize() / 2), valuePaint);
		canvas.drawText("μg/m³", centerR - unitTextWidth / 2, (float) ((centerX / 0.8) + valuePaint.getTextSize() / 2), unitPaint);

		tickPaint.setColor(tickColor);

		// full scale of background ticks
		tickPaint.setStrokeWidth(baseStrokeWidth);
		// The canvas state is saved first, so restore discards the translate and the accumulated
		// rotations before the next pass.
		canvas.save();
		canvas.translate(0, centerX);
		canvas.rotate(-50, centerR, 0);
		// 100 ticks are drawn as i goes from 0 to 990 by 10, each one 10 × 0.28282827 ≈ 2.828
		// degrees further clockwise, ending 280 degrees after the first.
		for (int i = 0; i < 1000 - 1; i += 10) {
			canvas.drawLine(0, 0, tickLength, 0, tickPaint);
			canvas.rotate(10f * 0.28282827f, centerR, 0);
		}
		canvas.restore();

		tickPaint.setColor(Color.WHITE);

		// highlighted ticks up to the current value
		tickPaint.setStrokeWidth(valueStrokeWidth);
		canvas.save();
		canvas.translate(0, centerX);
		canvas.rotate(-50, centerR, 0);
		// One white tick is drawn per started step of 10, so 57 gives six ticks (i = 0 to 50).
		// Readings above 1000 run beyond the background arc.
		for (int i = 0; i < percent; i += 10) {
			canvas.drawLine(0, 0, tickLength, 0, tickPaint);
			canvas.rotate(10f * 0.28282827f, centerR, 0);
		}
		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Both sides shrink to the smaller available size regardless of spec mode; for example,
		// 480 by 640 measures as 480 by 480.
		if (widthSize < heightSize) {
			heightSize = widthSize;
		} else {
			widthSize = heightSize;
		}

		setMeasuredDimension(heightSize, widthSize);
	}

	public void setPercent(int percent) {
		this.percent = percent;
		postInvalidate();
	}

}
