/*
 * Paints a white background, then a title, a row of coloured steps with their labels, and a
 * downward triangle over the step of curLevel, all stacked and centred vertically. setCurLevel is
 * the only input: it clamps the level and asks for a redraw. onDraw then reads the level to pick
 * the bold white label and to place and colour the triangle.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 风险评估: a scale of six steps (0 no data, 1 to 5 rising risk); the current level is marked by a
 * triangle over its step.
 */
public class AssessChart extends View {

	private int textColor = Color.BLACK;
	/**
	 * onDraw takes the step count from this array's length and reads levelLabel at the same
	 * indices, so both arrays must be equally long, with at least six entries to cover the range
	 * setCurLevel allows.
	 */
	private int[] levelColors = new int[] { Color.LTGRAY, 0xFF3DDD00, 0xFFB5E61D, 0xFFFFD200,
			0xFFFAA52C, 0xFFF72E36 };
	public String title = "风险等级";
	public String[] levelLabel = new String[] { "无", "1级", "2级", "3级", "4级", "5级" };

	private int titleHeight = 50;       //表头高度
	private int sidePadding = 20;       //左右留白
	private int markHeight = 30;        //标记三角高度
	private int barHeight = 50;         //刻度条高度

	private int curLevel = 0;

	public AssessChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AssessChart(Context context) {
		this(context, null);
	}

	/**
	 * Out-of-range levels are clamped, so -3 becomes 0 and 9 becomes 5, because onDraw indexes
	 * levelColors and levelLabel with curLevel.
	 */
	public void setCurLevel(int level) {
		if (level < 0) {
			level = 0;
		}
		if (level > 5) {
			level = 5;
		}
		curLevel = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);

		// the title, the mark and the bar, centred vertically
		float top = Math.max(0, (getHeight() - titleHeight - markHeight - barHeight) / 2f);
		p.setTextSize(24);
		p.setTextAlign(Align.CENTER);
		FontMetricsInt fontMetrics = p.getFontMetricsInt();
		p.setColor(textColor);
		float baseline = top + (titleHeight - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(title, getWidth() / 2, baseline, p);

		int steps = levelColors.length;
		float stepWidth = (getWidth() - sidePadding * 2f) / steps;
		float markTop = top + titleHeight;
		float barTop = markTop + markHeight;
		float barBottom = barTop + barHeight;
		for (int i = 0; i < steps; i++) {
			float left = sidePadding + i * stepWidth;
			p.setColor(levelColors[i]);
			canvas.drawRect(left, barTop, left + stepWidth, barBottom, p);
			p.setColor(i == curLevel ? Color.WHITE : textColor);
			p.setFakeBoldText(i == curLevel);
			canvas.drawText(levelLabel[i], left + stepWidth / 2,
					(barTop + barBottom - fontMetrics.bottom - fontMetrics.top) / 2, p);
		}
		p.setFakeBoldText(false);

		// 当前等级标记
		float markX = sidePadding + (curLevel + 0.5f) * stepWidth;
		// With a width of 640 px, stepWidth is (640 - 40) / 6 = 100, so level 2 puts the tip at x
		// = 20 + 2.5 * 100 = 270, the top edge spans 255 to 285, and the tip sits 4 px above the
		// bar.
		Path mark = new Path();
		mark.moveTo(markX - markHeight / 2f, markTop);
		mark.lineTo(markX + markHeight / 2f, markTop);
		mark.lineTo(markX, barTop - 4);
		mark.close();
		// For level 0 the triangle is drawn in Color.GRAY, darker than its light grey step; every
		// other level uses its own step colour.
		p.setColor(levelColors[curLevel] == Color.LTGRAY ? Color.GRAY : levelColors[curLevel]);
		canvas.drawPath(mark, p);
	}
}
