/*
 * Paints a bar chart on a white background: a centred title, levelCount + 1 grid lines labelled
 * from maxValue down to 0, and one column per xLabel entry. Each column holds a reference bar,
 * green from 0 to normalUpper and red from there to referenceTop, with each limit printed inside.
 * When its mean is above 0, the column also gets a bar of that mean. The two setters only store a
 * mean and request a redraw, and getBarTop turns every value into a y coordinate on the shared
 * scale.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * 血压柱状图: for systolic and diastolic pressure a reference bar (green up to the normal upper
 * limit, red above it) next to a bar of the month's mean, in the manner of DiabetesChart.
 */
public class BpChart extends View {

	private int textColor = Color.BLACK;          //字体颜色
	private int lineGridColor = 0xFFF39800;       //直线颜色
	private int warnColor = 0xFFFAA52C;           //偏高颜色
	private int myRed = 0xFFF72E36;               //偏高范围颜色
	private int myGreen = 0xFF3DDD00;             //正常范围颜色

	private int xLabelHeight = 50;                //X轴高度
	private int titleHeight = 50;                 //表头高度
	private int leftTipWidth = 10;                //Y轴左侧留白宽度
	private int yLabelWidth = 50;                 //Y轴标签宽度
	private int levelCount = 5;                   //Y轴分几格
	private int barItemPadding = 20;              //bar与bar之间的水平距离
	private int barPadding = 40;                  //bar与group边界之间的距离
	/**
	 * getBarTop divides by this value and clamps to it, so it must stay above 0; the grid labels
	 * are also derived from it.
	 */
	private float maxValue = 200f;                //Y轴最大值 (mmHg)

	public String title = "近一月血压";
	public String[] xLabel = new String[] { "收缩压", "舒张压" };
	// 正常上限与参考柱顶端 (mmHg)
	private float[] normalUpper = new float[] { 140f, 90f };
	private float[] referenceTop = new float[] { 180f, 110f };

	private int averageSys = 0;
	private int averageDias = 0;

	public BpChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpChart(Context context) {
		this(context, null);
	}

	public void setAverageSys(int averageSys) {
		this.averageSys = averageSys;
		invalidate();
	}

	public void setAverageDias(int averageDias) {
		this.averageDias = averageDias;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);

		p.setTextSize(24);
		FontMetricsInt fontMetrics = p.getFontMetricsInt();
		p.setTextAlign(Align.CENTER);
		p.setColor(textColor);
		float baseline = (titleHeight - fontMetrics.bottom - fontMetrics.top) / 2;
		canvas.drawText(title, getWidth() / 2, baseline, p);   // 绘制上表头

		float chartHeight = getHeight() - xLabelHeight - titleHeight;
		// With a height of 450 px, chartHeight is 450 - 50 - 50 = 350 and each of the 5 grid steps
		// is 70 px, so the labels run 200, 160, 120, 80, 40, 0.
		float levelHeight = chartHeight / levelCount;
		float xStart = leftTipWidth + yLabelWidth;
		int xCount = xLabel.length;
		float xBarWidth = (getWidth() - xStart) / xCount;
		float yBarBottom = getHeight() - xLabelHeight;

		// 水平线与yLabel
		for (int i = 0; i <= levelCount; i++) {
			p.setColor(lineGridColor);
			canvas.drawLine(xStart, i * levelHeight + titleHeight, getWidth(), i * levelHeight + titleHeight, p);
			p.setColor(textColor);
			String label = String.valueOf((int) (maxValue * (levelCount - i) / levelCount));
			// The label is centred at x = (20 + 50) / 2 = 35, left of the Y axis, with its
			// baseline on its grid line, so the text sits just above that line.
			canvas.drawText(label, (leftTipWidth * 2 + yLabelWidth) / 2, titleHeight + i * levelHeight, p);
		}
		p.setColor(textColor);
		canvas.drawLine(xStart, titleHeight, xStart, yBarBottom, p);   // Y轴竖线
		for (int i = 1; i <= xCount; i++) {
			p.setColor(lineGridColor);
			canvas.drawLine(xStart + i * xBarWidth, titleHeight, xStart + i * xBarWidth, yBarBottom, p);
		}

		float xLabelBaseLine = (getHeight() + getHeight() - xLabelHeight - fontMetrics.bottom - fontMetrics.top) / 2;
		// Two bars share a column: with a width of 460 px, xBarWidth is (460 - 60) / 2 = 200 and
		// each bar is (200 - 80 - 20) / 2 = 50 wide.
		float barItemWidth = (xBarWidth - barPadding * 2 - barItemPadding) / 2;
		// Index 0 is systolic and index 1 diastolic, matching xLabel, normalUpper and
		// referenceTop; the loop runs over xLabel, so none of these may be shorter than it.
		int[] averages = new int[] { averageSys, averageDias };
		for (int i = 0; i < xCount; i++) {
			float groupLeft = xStart + i * xBarWidth;
			p.setColor(textColor);
			canvas.drawText(xLabel[i], groupLeft + xBarWidth / 2, xLabelBaseLine, p);

			// 参考柱
			float refLeft = groupLeft + barPadding;
			float refRight = refLeft + barItemWidth;
			float yNormal = getBarTop(chartHeight, normalUpper[i]);
			float yTop = getBarTop(chartHeight, referenceTop[i]);
			p.setColor(myGreen);
			canvas.drawRect(refLeft, yNormal, refRight, yBarBottom, p);
			p.setColor(Color.WHITE);
			canvas.drawText(String.valueOf((int) normalUpper[i]), (refLeft + refRight) / 2, (yNormal + yBarBottom) / 2, p);
			p.setColor(myRed);
			canvas.drawRect(refLeft, yTop, refRight, yNormal, p);
			p.setColor(Color.WHITE);
			canvas.drawText(String.valueOf((int) referenceTop[i]), (refLeft + refRight) / 2, (yTop + yNormal) / 2, p);

			// 实际平均值
			if (averages[i] > 0) {
				float valueLeft = refRight + barItemPadding;
				float valueRight = valueLeft + barItemWidth;
				float yValue = getBarTop(chartHeight, averages[i]);
				// A mean equal to the limit counts as normal: systolic 140 is green, while 141
				// takes the warning colour.
				p.setColor(averages[i] <= normalUpper[i] ? myGreen : warnColor);
				canvas.drawRect(valueLeft, yValue, valueRight, yBarBottom, p);
				p.setColor(Color.WHITE);
				canvas.drawText(String.valueOf(averages[i]), (valueLeft + valueRight) / 2, (yValue + yBarBottom) / 2, p);
			}
		}
	}

	/**
	 * The y coordinate of the top of a bar of the given value, clamped to 0..maxValue.
	 */
	private float getBarTop(float chartHeight, float value) {
		if (value < 0) {
			value = 0;
		}
		if (value > maxValue) {
			value = maxValue;
		}
		// On the 350 px chart, 140 mmHg gives 450 - 50 - 140 * 350 / 200 = 155, and anything from
		// 200 up gives 50, the chart top.
		return getHeight() - xLabelHeight - value * chartHeight / maxValue;
	}
}
