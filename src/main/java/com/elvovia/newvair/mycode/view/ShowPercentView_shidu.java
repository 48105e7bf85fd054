/*
 * Draws a square gauge whose centre stacks a fixed title, a float reading and a percent sign.
 * Around them sits an arc of 50 background ticks, with white ticks overlaid in steps of 2 up to
 * the reading. initAttributes, called by each constructor, reads the styled attributes and sets up
 * the paints that onDraw reuses. onMeasure keeps width and height equal, and setPercent stores a
 * new reading and posts a redraw.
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

public class ShowPercentView_shidu extends View {

	private int scaleMax = 30;
	private int baseStrokeWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
	private int valueStrokeWidth = (int) getResources().getDimension(R.dimen.DIMEN_2DP);
	private int tickLength = (int) getResources().getDimension(R.dimen.DIMEN_12DP);

	private float percent;
	private int tickColor;
	private int normalColor;
	private int warnColor;

	private Paint tickPaint;
	private Paint valuePaint;
	private Paint titlePaint;
	private Paint unitPaint;

	public ShowPercentView_shidu(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public ShowPercentView_shidu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public ShowPercentView_shidu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}

	private void initAttributes(AttributeSet attrs, int def) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, def, 0);

		// The attribute is read as an integer, so layouts can seed only whole values; fractional
		// readings come through setPercent.
		percent = a.getInt(0, 0);

		tickColor = a.getColor(1, getResources().getColor(R.color.white88));

		normalColor = a.getColor(2, Color.GREEN);
		warnColor = a.getColor(3, Color.RED);
		a.recycle();

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);

		valuePaint = new Paint();
		valuePaint.setTextSize(getResources().getDimension(R.dimen.DIMEN_40DP));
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

		// A float renders with a decimal part, for example "45.5" or "0.0", and that full string
		// is measured for centring.
		float valueTextWidth = valuePaint.measureText(percent + "");
		float titleTextWidth = titlePaint.measureText("湿度");
		float unitTextWidth = unitPaint.measureText("%");

		valuePaint.setColor(Color.WHITE);
		canvas.drawText("湿度", centerR - titleTextWidth / 2, (centerX / 2) + titlePaint.getTextSize() / 2, titlePaint);
		canvas.drawText(percent + "", centerR - valueTextWidth / 2, (float) ((centerX / 1.1) + valuePaint.getTextSize() / 2), valuePaint);
		// The unit baseline uses the value text size, not its own, to offset below centerX / 0.8.
		canvas.drawText("%", centerR - unitTextWidth / 2, (float) ((centerX / 0.8) + valuePaint.getTextSize() / 2), unitPaint);

		tickPaint.setColor(tickColor);

		// full scale of background ticks
		tickPaint.setStrokeWidth(baseStrokeWidth);
		canvas.save();
		// The origin sits at the left edge, mid-height, with rotations pivoting on the view
		// centre. The -50 degree start places the first tick below the left side.
		canvas.translate(0, centerX);
		canvas.rotate(-50, centerR, 0);
		// i runs from 0 to 98 by 2, so 50 ticks 5.714 degrees apart sweep 280 degrees, with the
		// last one below the right side.
		for (int i = 0; i < 100; i += 2) {
			canvas.drawLine(0, 0, tickLength, 0, tickPaint);
			canvas.rotate(2f * 2.857143f, centerR, 0);
		}
		canvas.restore();

		tickPaint.setColor(Color.WHITE);

		// highlighted ticks up to the current value
		tickPaint.setStrokeWidth(valueStrokeWidth);
		canvas.save();
		canvas.translate(0, centerX);
		canvas.rotate(-50, centerR, 0);
		// A reading of 45.5 gives i = 0 to 44 and 23 white ticks. A reading of 100 fills all 50,
		// and higher values draw past the arc.
		for (int i = 0; i < percent; i += 2) {
			canvas.drawLine(0, 0, tickLength, 0, tickPaint);
			canvas.rotate(2f * 2.857143f, centerR, 0);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSize < heightSize) {
			heightSize = widthSize;
		} else {
			widthSize = heightSize;
		}

		setMeasuredDimension(heightSize, widthSize);
	}

	public void setPercent(float percent) {
		this.percent = percent;
		postInvalidate();
	}

}
