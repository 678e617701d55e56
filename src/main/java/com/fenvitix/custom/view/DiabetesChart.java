/*
 * Draws a fixed three-group blood glucose bar chart straight onto the canvas in onDraw: a title
 * band, a grid of levelCount+1 horizontal lines labelled from yLabel, vertical group separators
 * and a label under each group. Each group shows a reference bar next to a measured bar. The
 * reference bar has a green normal span and a red span up to 20. The measured value comes from
 * bar1Height, bar2Height or bar3Height. All values map to pixels on a fixed 0-25 scale over the
 * space between the title band and the x label band. The setters store a value and call invalidate
 * so the next draw uses it.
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
 * 血糖柱状图
 */
public class DiabetesChart extends View {
	
	private int textColor = Color.BLACK;          //字体颜色
	private int lineGridColor = 0xFFF39800;       //直线颜色
	/**
	 * Used for a measured bar above its normal limit, while myRed fills the reference span above
	 * that limit.
	 */
	private int warnColor = 0xFFFAA52C;           //高血糖颜色
	private int myRed = 0xFFF72E36;               //偏高范围颜色
	private int myGreen = 0xFF3DDD00;             //正常范围颜色
	
	private int xLabelHeight = 50;                //X轴高度
	private int titleHeight = 50;                 //表头高度
	private int leftTipWidth = 10;                //Y轴左侧留白宽度
	private int yLabelWidth = 40;                 //Y轴标签宽度
	/**
	 * Number of grid intervals; the loop draws levelCount+1 lines and reads yLabel[0..levelCount],
	 * so yLabel needs at least levelCount+1 entries.
	 */
	private int levelCount = 5;                   //显示多少个等级
	private int barItemPadding = 20;              //bar与bar之间的水平距离
	private int barPadding = 40;                  //bar item与group bar X轴之间左右各保留40padding
	/**
	 * Number of bar groups; xLabel must hold at least this many entries, and each group gets
	 * (width - xStart) / xCount pixels.
	 */
	private int xCount = 3;
	
	public String title = "近一月血糖";
	public String[] yLabel = new String[]{"0","5","10","15","20","25"};
	public String[] xLabel = new String[]{"空腹血糖","餐后血糖","服糖2小时血糖"};
	
	/**
	 * Measured values in chart units; a value of 0 or less hides its measured bar, and
	 * getBarHeight clamps the drawn height to 0-25.
	 */
	private float bar1Height = 11f;  	  
	private float bar2Height = 9f;
	private float bar3Height = 15f;
	
	public DiabetesChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DiabetesChart(Context context){
		this(context,null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		init(canvas);
	}

	/**
	 * Paints the whole chart in one pass with a single Paint, whose colour is reset before each
	 * element because every draw call uses the current colour.
	 */
	private void init(Canvas canvas) {
			
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);
		
		// Text size and centre alignment set here apply to every label drawn later, including the
		// white value labels inside the bars.
		p.setTextSize(24);
		FontMetricsInt fontMetrics = p.getFontMetricsInt();
		p.setTextAlign(Align.CENTER);
		p.setColor(textColor);
		
		// Integer arithmetic centres text vertically in the 50 px title band: fontMetrics.top is
		// negative, so subtracting top and bottom and halving puts the middle of the glyphs at the
		// middle of the band.
		float baseline = (titleHeight + 0 - fontMetrics.bottom - fontMetrics.top) / 2;    
		canvas.drawText(title, getWidth() / 2, baseline, p);   // 绘制上表头
		
		// Example: a 600 px tall view gives chartHeight 500 and levelHeight 100, with the grid
		// spanning y 50 to 550.
		float chartHeight = getHeight() - xLabelHeight - titleHeight;    //中间需绘制的图表表格高度
		float levelHeight = chartHeight / levelCount;      // Y轴水平线间隔
		float xStart = leftTipWidth + yLabelWidth;         // 图表区域左边界
		float xBarWidth = (getWidth() - xStart) / xCount;       // 每个bar_group的宽, 即xLabel[i]对应直线间水平分割距离
		// 绘制水平线:绘制yLabel
		for(int i=0; i<=levelCount ;i++) {
			p.setColor(lineGridColor);
			canvas.drawLine(xStart, i*levelHeight+titleHeight, getWidth(), i*levelHeight+titleHeight, p);
			p.setColor(textColor);
			// Index levelCount - i puts the last label on the top line and the first on the
			// bottom; labels sit on their grid lines, centred at x (2*10+40)/2 = 30.
			canvas.drawText(yLabel[levelCount - i], (leftTipWidth * 2 + yLabelWidth) / 2, titleHeight + i * levelHeight, p);
		}

		p.setColor(textColor);
		canvas.drawLine(xStart, titleHeight, xStart, getHeight() - xLabelHeight, p);   // 绘制Y轴竖线
		
		// 绘制竖线：xCount+1条直线
		for(int i=0; i<=xCount ;i++){
			p.setColor(lineGridColor);
			canvas.drawLine(xStart + (i + 1) * xBarWidth, titleHeight, xStart + (i + 1) * xBarWidth, getHeight() - xLabelHeight, p);
		}
		
		// Same centring as the title baseline, but in the band from getHeight()-xLabelHeight to
		// getHeight().
		float xLabeBbaseLine = (getHeight() + getHeight() - xLabelHeight - fontMetrics.bottom - fontMetrics.top) / 2;
		p.setColor(textColor);
		for(int i=0 ;i<xCount; i++) {
			// The x position reduces to xStart + (i + 0.5) * xBarWidth, the middle of group i.
			canvas.drawText(xLabel[i], (2*xStart + i*xBarWidth +(i + 1) * xBarWidth) / 2, xLabeBbaseLine, p); 
		}
		
		// Each group holds two bars side by side, so each bar gets half of what remains after both
		// side paddings and the gap. Example: width 1000 gives xBarWidth 316.7 and barItemWidth
		// (316.7 - 80 - 20)/2 ≈ 108.3.
		float barItemWidth = (xBarWidth - barPadding * 2 - barItemPadding) / 2;   // bar item width
		// 空腹血糖的bar图
		float xBar1Left = xStart + barPadding;
		float xBar1Right = xStart + barPadding + barItemWidth;
		float bar1Value1 = 7f;      // 正常血糖上限
		float bar1Value2 = 20f;     // 参考柱顶端 (7 + 13)
		// Same mapping as getBarHeight but without clamping: with chartHeight 500 and the base at
		// 550, value 7 lands at 550 - 7*500/25 = 410 and value 20 at 150.
		float yBar1Height1 = getHeight() - xLabelHeight - bar1Value1 * chartHeight / 25f;     // 正常血糖上限位置
		float yBar1Height2 = getHeight() - xLabelHeight - bar1Value2 * chartHeight / 25f;     // 参考柱顶端位置
		float yBarBottom = getHeight() - xLabelHeight;
		p.setColor(myGreen);
		canvas.drawRect(xBar1Left, yBar1Height1, xBar1Right, yBarBottom, p);
		p.setColor(Color.WHITE);
		// Segment labels give the span each segment covers: 7 for the green part and 13 for the
		// red part from 7 to 20.
		canvas.drawText("7", (xBar1Left + xBar1Right) / 2, (yBar1Height1 + yBarBottom) / 2, p);
		
		p.setColor(myRed);
		canvas.drawRect(xBar1Left, yBar1Height2, xBar1Right, yBar1Height1, p);
		p.setColor(Color.WHITE);
		canvas.drawText("13", (xBar1Left + xBar1Right) / 2, (yBar1Height2 + yBar1Height1) / 2, p);
		// 实际测量值
		if(bar1Height > 0) {
			float xBar11Left = xBar1Right + barItemPadding;
			float xBar11Right = xBar11Left + barItemWidth;
			float bar11Height = getBarHeight(chartHeight, bar1Height);
			// Values at or below the normal limit are green, values above it use warnColor; for
			// example 11 is drawn in warnColor.
			if(bar1Height <= bar1Value1) {
				p.setColor(myGreen);
			} else {
				p.setColor(warnColor);
			}
			
			canvas.drawRect(xBar11Left, bar11Height, xBar11Right, yBarBottom, p);
			p.setColor(Color.WHITE);
			// Shown with one decimal, so 11 reads "11.0", centred halfway between the bar top and
			// the base.
			canvas.drawText(String.format("%.1f", bar1Height), (xBar11Left + xBar11Right) / 2, (bar11Height + yBarBottom) / 2, p);
		}
		
		// 餐后血糖的bar图
		float bar2Value1 = 11.1f;   // 餐后血糖正常上限
		// Groups are shifted copies of the first: group n starts n * xBarWidth further right.
		float xBar2Left = xBar1Left + xBarWidth;
		float xBar2Right = xBar1Right + xBarWidth;
		// The second and third groups share this 11.1 limit and the top at 20 from yBar1Height2,
		// so their red span is labelled 8.9, i.e. 20 - 11.1.
		float yBar2Height1 = getBarHeight(chartHeight, bar2Value1);
		
		p.setColor(myGreen);
		canvas.drawRect(xBar2Left, yBar2Height1, xBar2Right, yBarBottom, p);
		p.setColor(Color.WHITE);
		canvas.drawText("11.1", (xBar2Left + xBar2Right) / 2, (yBar2Height1 + yBarBottom) / 2, p);
		
		p.setColor(myRed);
		canvas.drawRect(xBar2Left, yBar1Height2, xBar2Right, yBar2Height1, p);
		p.setColor(Color.WHITE);
		canvas.drawText("8.9", (xBar2Left + xBar2Right) / 2, (yBar2Height1 + yBar1Height2) / 2, p);
		
		// 餐后血糖实际测量值
		if(bar2Height > 0) {
			float xBar22Left = xBar2Right + barItemPadding;
			float xBar22Right = xBar22Left + barItemWidth;
			float bar22Height = getBarHeight(chartHeight, bar2Height);
			if(bar2Height <= 11.1f) {
				p.setColor(myGreen);
 			} else {
 				p.setColor(warnColor);
			}
			
			canvas.drawRect(xBar22Left, bar22Height, xBar22Right, yBarBottom, p);
			p.setColor(Color.WHITE);
			canvas.drawText(String.format("%.1f", bar2Height), (xBar22Left + xBar22Right) / 2, (bar22Height + yBarBottom) / 2, p);
		}
		
		// 服糖2小时血糖的bar图
		p.setColor(myGreen);
		float xBar3Left = xBar1Left + 2 * xBarWidth;
		float xBar3Right = xBar1Right + 2 * xBarWidth;
		canvas.drawRect(xBar3Left, yBar2Height1, xBar3Right, yBarBottom, p);
		p.setColor(Color.WHITE);
		canvas.drawText("11.1", (xBar3Left + xBar3Right) / 2, (yBar2Height1 + yBarBottom) / 2, p);
		p.setColor(myRed);
		canvas.drawRect(xBar3Left, yBar1Height2, xBar3Right, yBar2Height1, p);
		p.setColor(Color.WHITE);
		canvas.drawText("8.9", (xBar3Left + xBar3Right) / 2, (yBar2Height1 + yBar1Height2) / 2, p);
		
		// 服糖2小时血糖实际测量值
		if(bar3Height > 0) {
			float xBar33Left = xBar3Right + barItemPadding;
			float xBar33Right = xBar33Left + barItemWidth;
			float bar33Height = getBarHeight(chartHeight, bar3Height);
			if(bar3Height <= 11.1f) {
				p.setColor(myGreen);
 			} else {
 				p.setColor(warnColor);
			}
			
			canvas.drawRect(xBar33Left, bar33Height, xBar33Right, yBarBottom, p);
			p.setColor(Color.WHITE);
			canvas.drawText(String.format("%.1f", bar3Height), (xBar33Left + xBar33Right) / 2, (bar33Height + yBarBottom) / 2, p);
		}
			
		invalidate();
	}
	
	/**
	 * Maps a value on the 0-25 scale to the y coordinate of a bar top, clamping first so
	 * out-of-range values stop at the grid edges: 30 becomes 25 and lands on titleHeight, and -3
	 * becomes 0 and lands on the base line.
	 */
	public float getBarHeight(float chartHeight, float height) {
		if(height < 0){
			height = 0;
		}
		if(height > 25) {
			height = 25;
		}
		return getHeight() - xLabelHeight - height * chartHeight / 25f;
	}

	public float getBar1Height() {
		return bar1Height;
	}

	/**
	 * Each setter stores the value and calls invalidate so the next draw shows it; a value of 0 or
	 * below hides that measured bar.
	 */
	public void setBar1Height(float bar1Height) {
		this.bar1Height = bar1Height;
		invalidate();
	}

	public float getBar2Height() {
		return bar2Height;
	}

	public void setBar2Height(float bar2Height) {
		this.bar2Height = bar2Height;
		invalidate();
	}

	public float getBar3Height() {
		return bar3Height;
	}

	public void setBar3Height(float bar3Height) {
		this.bar3Height = bar3Height;
		invalidate();
	}
}
