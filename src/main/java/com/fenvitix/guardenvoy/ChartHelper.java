package com.fenvitix.guardenvoy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

/**
 * Line chart of one table (heartbeat or temperature) for one device over time. X is the row's
 * datetime in ms, Y the table's value column. The caller sets the visible X range on the renderer
 * (getChartRenderer) and the state; updateGraphicalView then loads the rows of the state's period
 * around the middle of that range and repaints.
 */
public class ChartHelper {
	private static final String TAG = "ChartHelper";

	public enum State {
		DAY, MONTH, YEAR
	}

	public interface onLongChangeListener {
		/** The visible X range (ms) after a pan moved its middle into another period. */
		void onLongChange(long minMs, long maxMs);
	}

	private final Context mContext;
	private final int mDid;
	private final Uri mTableUri;

	private final XYMultipleSeriesRenderer mRenderer;
	private final XYMultipleSeriesDataset mDataset;
	private final String mTitle;
	private GraphicalView mChartView;

	private State mState = State.DAY;
	private onLongChangeListener mListener;
	// the period whose rows are in mDataset
	private long mPeriodMin = 0;
	private long mPeriodMax = 0;

	public ChartHelper(Context context, int did, String title, Uri tableUri) {
		mContext = context;
		mDid = did;
		mTableUri = tableUri;
		mTitle = title;

		mRenderer = new XYMultipleSeriesRenderer(1);
		mRenderer.setAxisTitleTextSize(Util.sp2px(context, 10));
		mRenderer.setChartTitleTextSize(Util.sp2px(context, 10));
		mRenderer.setLabelsTextSize(Util.sp2px(context, 10));
		mRenderer.setLegendTextSize(Util.sp2px(context, 10));
		mRenderer.setPointSize(4f);
		mRenderer.setMargins(new int[] { 10, Util.sp2px(context, 25), Util.sp2px(context, 20), 10 });
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);
		mRenderer.setXLabels(6);
		mRenderer.setYLabels(8);
		mRenderer.setShowGrid(true);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);
		mRenderer.setXLabelDateFormat("HH:mm");

		mDataset = new XYMultipleSeriesDataset();
	}

	public XYMultipleSeriesRenderer getChartRenderer() {
		return mRenderer;
	}

	/**
	 * Builds the chart view; smoothness 0 draws straight segments, larger values curves.
	 */
	public View createChartView(float smoothness) {
		mChartView = ChartFactory.getCubeLineChartView(mContext, mDataset, mRenderer, smoothness);
		mChartView.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				onPan();
			}
		});
		return mChartView;
	}

	public Bitmap getChartViewBitmap() {
		if (mChartView == null) {
			return null;
		}
		return mChartView.toBitmap();
	}

	public void setState(State state) {
		mState = state;
	}

	public State getState() {
		return mState;
	}

	public void setOnLongChangeListener(onLongChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Loads the rows of the device in the state's period around the middle of the visible range,
	 * and repaints.
	 */
	public void updateGraphicalView() {
		loadPeriod(periodOf(viewCentre()));
		if (mChartView != null) {
			mChartView.repaint();
		}
	}

	private void onPan() {
		long centre = viewCentre();
		if (centre >= mPeriodMin && centre < mPeriodMax) {
			return;
		}
		loadPeriod(periodOf(centre));
		if (mChartView != null) {
			mChartView.repaint();
		}
		if (mListener != null) {
			mListener.onLongChange((long) mRenderer.getXAxisMin(0), (long) mRenderer.getXAxisMax(0));
		}
	}

	private long viewCentre() {
		double min = mRenderer.getXAxisMin(0);
		double max = mRenderer.getXAxisMax(0);
		// an axis not set yet reads as NaN or as min > max
		if (!(min < max)) {
			return System.currentTimeMillis();
		}
		return (long) ((min + max) / 2);
	}

	private long[] periodOf(long ms) {
		Date date = new Date(ms);
		if (mState == State.MONTH) {
			return Util.queryMonthView(date);
		} else if (mState == State.YEAR) {
			return Util.queryYearView(date);
		}
		return Util.queryDayView(date);
	}

	private void loadPeriod(long[] period) {
		mPeriodMin = period[0];
		mPeriodMax = period[1];
		mDataset.clear();
		// bounds are exclusive there; widen by 1 ms so the period start is included
		Cursor cursor = HealthControl.getInstance().getDataByURI(mDid, mPeriodMin - 1, mPeriodMax,
				mTableUri);
		if (cursor == null) {
			return;
		}
		// the table's value columns (one, or sbp and dbp) come before datetime in the query
		int timeIndex = cursor.getColumnIndex("datetime");
		for (int i = 0; i < timeIndex; i++) {
			XYSeries series = new XYSeries(timeIndex > 1 ? cursor.getColumnName(i) : mTitle);
			for (cursor.moveToPosition(-1); cursor.moveToNext();) {
				series.add(cursor.getLong(timeIndex), cursor.getDouble(i));
			}
			mDataset.addSeries(series);
			if (mRenderer.getSeriesRendererCount() <= i) {
				XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
				seriesRenderer.setColor(i == 0 ? Color.argb(250, 0, 110, 250) : Color.argb(250, 230, 80, 40));
				seriesRenderer.setPointStyle(PointStyle.CIRCLE);
				seriesRenderer.setLineWidth(3);
				mRenderer.addSeriesRenderer(seriesRenderer);
			}
		}
		HealthDayLog.d(TAG, "loaded " + cursor.getCount() + " rows of " + mTableUri
				+ " for did " + mDid);
		cursor.close();
	}
}
