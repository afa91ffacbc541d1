/*
 * Draws two polylines, one for highs and one for lows, from lists that updateTrend copies out of
 * the WeatherData singleton; nothing is shown until updateTrend has been called. Both lines share
 * one vertical scale built from the stored week maximum and minimum. The x positions come from
 * splitting the width into seven equal columns. Each point gets a dot and a label, placed above
 * the point for highs and below it for lows.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.model.WeatherData;

/**
 * 一周天气趋势图：每天一列(最多 7 列，与页面上的 7 个日期对齐)，
 * 上面一条折线连接每天的最高温，下面一条连接最低温，每个点旁标出温度。
 */
public class GWeatherTrendView extends View {
	private static final int COLUMNS = 7;

	/**
	 * Start empty, so onDraw draws nothing before updateTrend runs.
	 */
	private List<Integer> maxTemps = new ArrayList<Integer>();
	private List<Integer> minTemps = new ArrayList<Integer>();
	private int maxTemp;
	private int minTemp;

	private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public GWeatherTrendView(Context context) {
		this(context, null);
	}

	public GWeatherTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		highPaint.setColor(0xFFFFA040);
		highPaint.setStrokeWidth(2 * density);
		lowPaint.setColor(0xFF40A0FF);
		lowPaint.setStrokeWidth(2 * density);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Takes the forecast's highs and lows from WeatherData and redraws. With no weather data the
	 * view is left empty.
	 */
	public void updateTrend() {
		WeatherData data = WeatherData.getInstance();
		// New lists are made on every call, so missing data leaves empty lists instead of the
		// previous values.
		maxTemps = new ArrayList<Integer>();
		minTemps = new ArrayList<Integer>();
		if (data != null && data.getMaxTemps() != null && data.getMinTemps() != null) {
			maxTemps.addAll(data.getMaxTemps());
			minTemps.addAll(data.getMinTemps());
			maxTemp = data.getMaxTemp();
			minTemp = data.getMinTemp();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLine(canvas, maxTemps, highPaint, true);
		drawLine(canvas, minTemps, lowPaint, false);
	}

	private void drawLine(Canvas canvas, List<Integer> temps, Paint paint, boolean labelAbove) {
		// Values beyond the seventh are not drawn.
		int count = Math.min(COLUMNS, temps.size());
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < count; i++) {
			float x = columnX(i);
			float y = tempY(temps.get(i));
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 3 * density, paint);
			// For the label below the point: ascent is negative, so subtracting it lowers the
			// baseline by the text height and keeps the label clear of the dot.
			float textY = labelAbove ? y - 6 * density : y + 6 * density - textPaint.ascent();
			canvas.drawText(temps.get(i) + "°", x, textY, textPaint);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * The centre of day i's column, the same seventh of the width as the day labels.
	 */
	private float columnX(int i) {
		// For example, with a width of 700, column 0 is centred at 50 and column 6 at 650.
		return getWidth() * (i + 0.5f) / COLUMNS;
	}

	/**
	 * Maps the week's range onto the height, leaving room for the labels above and below.
	 */
	private float tempY(int temp) {
		float margin = 24 * density;
		float span = getHeight() - 2 * margin;
		// Equal extremes would divide by zero, so every point is placed at mid-height instead.
		if (maxTemp == minTemp) {
			return getHeight() / 2f;
		}
		// For example, with height 200 at density 1, max 30 and min 20, the margin is 24 and the
		// span is 152, so 25 maps to 24 + 152 * 5 / 10 = 100.
		return margin + span * (maxTemp - temp) / (float) (maxTemp - minTemp);
	}
}
