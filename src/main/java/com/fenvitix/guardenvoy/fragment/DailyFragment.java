/*
 * Lists a device's stored daily reports in a pull-to-refresh list and lets the user toggle whether
 * daily reports are sent. The WSettings passed to the constructor or to updateWSetting drive
 * everything. updateDaily re-queries HealthControl for that did's rows on every resume or settings
 * change and swaps in a fresh cursor adapter. Clicking the checkbox posts a JSON request, and only
 * a "[1]" reply writes the new flag into WSettings and the database, while other coded replies
 * restore the checkbox from the stored flag. Tapping a row opens DailyReportActivity with its id,
 * and a long press offers deletion.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.DailyReportActivity;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.WSettings;
import com.fenvitix.guardenvoy.bean.DailyReport;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyFragment extends BaseFragment implements
		 AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private static final String TAG = "DailyFragment";
	/**
	 * Cursor behind the list adapter; replaced in updateDaily and closed there or in onDestroy.
	 */
	Cursor mCursorDaily;
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Inflater for list rows in TaskCursorAdapter.newView; it is assigned in onCreateView, so rows
	 * can only be created after that.
	 */
	private LayoutInflater mFactory;
	
	private CheckBox mDailyCheck;// 发送每日报表

	WSettings mWSettings = null;// 设置项

	
	/**
	 * Used when the framework re-creates the fragment. mWSettings then stays null, and updateDaily
	 * keeps the checkbox disabled until updateWSetting supplies settings.
	 */
	public DailyFragment(){		
	}
	
	@SuppressLint("ValidFragment")
	public DailyFragment(WSettings mWSettings){
		this.mWSettings = mWSettings;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_daily, null);

		mDailyCheck = (CheckBox) view.findViewById(R.id.daily_push_check);
	
		// The checkbox has already flipped when onClick runs, so isChecked() is the requested new
		// state; with no settings the click only changes the box.
		mDailyCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mWSettings == null) {
				} else {
					setDailyAlarm(String.valueOf(mWSettings.getDid()), mDailyCheck.isChecked());
				}
			}
		});

		
		mFactory = LayoutInflater.from(getActivity());

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(
				this);

		// BOTH enables pulling at the top and the bottom; the proxy for (true, false) labels the
		// top header and the proxy for (false, true) labels the bottom footer.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开获取数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载数据");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开获取数据");
		// Both directions run the same GetDataTask, which only waits 1200 ms off the main thread
		// before ending the refresh animation; the rows themselves change only through
		// updateDaily.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mWSettings != null && mCursorDaily != null) {
						}
						new GetDataTask(1200).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mWSettings != null && mCursorDaily != null) {

						}
						new GetDataTask(1200).execute();
					}
				});
		
		// setDailyAlarm posts messages to mHandler, and it is created here, before any checkbox
		// click can reach that method.
		mHandler = new MyHandler(getActivity());

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Releases the current cursor; older cursors were already closed in updateDaily.
		if (mCursorDaily != null) {
			mCursorDaily.close();
		}
	}
	
	/**
	 * Replaces the settings and immediately reloads the checkbox and list; mDailyCheck must
	 * already exist, so call this only after onCreateView.
	 */
	public void updateWSetting(WSettings mWSettings){
		this.mWSettings=mWSettings;
		updateDaily();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		
		super.onResume();
		// Runs after onCreateView, so the list is re-queried each time the fragment returns to the
		// foreground.
		updateDaily();
	}
	
	/**
	 * Without settings this disables the checkbox. With them it enables the checkbox, shows the
	 * stored flag and lists the daily rows of the settings' did.
	 */
	private void updateDaily(){
		if (mWSettings == null) {
			mDailyCheck.setEnabled(false);
		} else {
			mDailyCheck.setEnabled(true);
			mDailyCheck.setChecked(mWSettings.isDailyEnable());
			// The old cursor is closed only after the new adapter is attached, so the list never
			// points at a closed cursor while it redraws.
			Cursor oldCursor = mCursorDaily;
			mCursorDaily = HealthControl.getInstance().getDailyReport(String.valueOf(mWSettings.getDid()));
			mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(), mCursorDaily));
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id + ", pos=" + pos);

		Intent intent = new Intent();
		intent.setClass(getActivity(), DailyReportActivity.class);
		Bundle b = new Bundle();
		// id is the adapter's row id for the tapped item, passed under the "daily_ID" extra.
		b.putLong("daily_ID", id);
		intent.putExtras(b);
		startActivity(intent);
	}
    /**
     * 更新每日报表设置状态
     */
	private void updateDailyAlarm() {
		// Discards the user's click by restoring the checkbox from the stored flag; used after a
		// rejected or failed request.
		mDailyCheck.setChecked(mWSettings.isDailyEnable());
	}
	/**
	 * 设置每日报表开关
	 * @param isCheck
	 */
	private void setDailyAlarm(final String imei, final boolean isCheck) {
		// The body carries the checkbox state, not isCheck, though both match at click time;
		// buildDailyAlarmJson returns null if building the JSON fails.
		String json_str = buildDailyAlarmJson(imei);
		StringEntity se = null;
		try {
			se = new StringEntity(json_str);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		// Message 1 is queued with an 800 ms delay before the request starts, and both callbacks
		// send message 2 once it ends.
		mHandler.sendEmptyMessageDelayed(1, 800);
		String setup_url = "http://203.0.113.5/apk/v1.4/setup.php";
		HttpUtil.post(getActivity(), setup_url, se,
				"application/json", new AsyncHttpResponseHandler() {
					// 当请求成功时调用
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						mHandler.sendEmptyMessage(2);
						if (response.length > 0) {
							String advice_str = new String(response);// 返回的数据
							HealthDayLog.i(TAG,
									"==setDailyAlarm == onSuccess====" + advice_str);
							// Only text from the first '[' onward is examined. For a reply such as
							// "ok[1]", the tail "[1]" stores isCheck as 1 or 0 in the settings and
							// saves them. "[-1]" and "[0]" revert the checkbox and show different
							// messages. A reply with no '[' or another code changes nothing and
							// leaves the checkbox as clicked.
							if (advice_str.contains("[")) {
								int index_start = advice_str.indexOf("[");
								advice_str = advice_str.substring(index_start);
								if (advice_str.contains("[1]")) {
									mWSettings.setDailyAlarm(isCheck ? 1 : 0);
									HealthControl.getInstance()
											.updateWSettingsByWS(mWSettings);

									showToast(R.string.set_success);
								} else if (advice_str.contains("[-1]")) {
									updateDailyAlarm();
									showToast(R.string.set_fail);
								} else if (advice_str.contains("[0]")) {
									updateDailyAlarm();
									showToast(R.string.watch_not_online);
								}
							}
						}
					}

					// 当请求失败时调用
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						HealthDayLog.i(TAG, "=setDailyAlarm=onFailure====");
						// A network or HTTP failure reverts the checkbox without showing a
						// message.
						mHandler.sendEmptyMessage(2);
						updateDailyAlarm();
					}
				});
	}
	/**
	 * 创建每日报表json数据
	 * @param imei
	 * @return
	 */
	public String buildDailyAlarmJson(String imei) {
		String json_data = null;
		JSONObject jobj;

		try {
			jobj = new JSONObject();

			jobj.put("imei", imei);
			// Sends 1 when the box is now checked and 0 otherwise.
			jobj.put("dayreport", mDailyCheck.isChecked() ? 1 : 0);
			jobj.put("edition", "gc");
			jobj.put("appid", Util.getAppId());

			json_data = jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json_data;
	}
	
	/**
	 * 删除每日报表
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		showDelDialog(id);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	/**
	 * 显示删除对话框
	 * @param id
	 */
	public void showDelDialog(long id) {
		// The id is copied into a final local so the anonymous OK listener can use it. OK deletes
		// the row by that id through HealthControl, and cancel only closes the dialog.
		final long iid = id;

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.list_item_delete_txt)
				.setMessage(R.string.delete_todo_tip)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								HealthControl.getInstance()
										.deleteDailyById(iid);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Stops the pull indicator at whichever end started the refresh; it is called from
	 * GetDataTask.onPostExecute on the main thread.
	 */
	public void onRefreshComplete(){
   	 mPullToRefreshListView.onRefreshComplete();
   }

   private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int sleepTime = 0;

		public GetDataTask(int sleepTime) {
			this.sleepTime = sleepTime;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// An interruption just ends the wait early; the result is always null.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	class TaskCursorAdapter extends CursorAdapter {
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// DailyReport reads the cursor's current row, which CursorAdapter has already moved to
			// this item's position.
			DailyReport dailyReport = new DailyReport(cursor);
			// 绑定数据到视图中
			TextView mDataTimeTxt = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view
					.findViewById(R.id.health_data_item_data);

			String datetime = Util.formatDate(context, dailyReport.getDatetime());

			mDataTimeTxt.setText(datetime);
			mDataTxt.setText(dailyReport.getStatus());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Passing parent with attachToRoot false lets the row take its layout params from the
			// ListView without being added to it here.
			View ret = mFactory.inflate(R.layout.daily_listview_item_layout,
					parent, false);
			return ret;
		}
	}

}
