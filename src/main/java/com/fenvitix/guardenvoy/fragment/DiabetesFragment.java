/*
 * Charts a member's average blood glucose over the last month in three buckets and rates the
 * result on a level scale. updateChart queries HealthControl for the member's readings newer than
 * one month ago. Each reading is sorted into a bucket either by its stored type or, for other
 * types, by its time against the meal windows saved in preferences. The method then sets the three
 * bar heights and the assess level. It runs from onCreateView and again whenever updateSelectedMem
 * picks another member; with no member, every bar and the level are zero.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.custom.view.AssessChart;
import com.fenvitix.custom.view.DiabetesChart;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.util.Calendar;

public class DiabetesFragment extends Fragment  {

	private static final String TAG="DataFragment";

	DiabetesChart mDiabetesChart;	
	AssessChart mAssessChart;
	MemberBean member=null;
    Cursor mCursor;
	
	/**
	 * Used when the framework re-creates the fragment; member is then null and the charts show
	 * zeros.
	 */
	public DiabetesFragment(){		
	}
	
	@SuppressLint("ValidFragment")
	public DiabetesFragment(MemberBean member){
		this.member = member;
	}
	
	/**
	 * Needs the chart views from onCreateView, since updateChart writes to them directly.
	 */
	public void updateSelectedMem(MemberBean member){
		this.member = member;
		updateChart(member);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View view = inflater.inflate(R.layout.fragment_diabetes, null);   
		
		mDiabetesChart=(DiabetesChart) view.findViewById(R.id.diabetes_chart);	
		mAssessChart = (AssessChart) view.findViewById(R.id.assess_chart);

		updateChart(member);		
		
		return view;
	}
	
	public void updateChart(MemberBean member){
		if(member == null){
			mDiabetesChart.setBar1Height(0);
			mDiabetesChart.setBar2Height(0);
			mDiabetesChart.setBar3Height(0);
			
			mAssessChart.setCurLevel(0);
		}else{
			float total_1 = 0,total_2=0,total_3=0;
			int count_1=0,count_2=0,count_3=0;
			float aver_1=0,aver_2=0,aver_3=0;
			
			String time_from_breakfast="",time_from_lunch="",time_from_dinner="";
			// Each window has the form "HH:mm~HH:mm"; a null or empty preference falls back to the
			// default shown.
			time_from_breakfast = Util.getPrefKeyValue("BREAKFAST_TIME", "06:00~08:00");
			time_from_lunch = Util.getPrefKeyValue("LUNCH_TIME", "12:00~14:00");
			time_from_dinner = Util.getPrefKeyValue("DINNER_TIME", "18:00~20:00");
			
			if(time_from_breakfast!=null && time_from_breakfast.length()>0){
			}else{
				time_from_breakfast = "06:00~08:00";
			}
			
			if(time_from_lunch!=null && time_from_lunch.length()>0){
			}else{
				time_from_lunch = "12:00~14:00";
			}
			
			if(time_from_dinner!=null && time_from_dinner.length()>0){
			}else{
				time_from_dinner = "18:00~20:00";
			}
			
			int hourFromBreakfast,hourToBreakfast,hourFromLunch,hourToLunch,hourFromDinner,hourToDinner;
			int minuteFromBreakfast,minuteToBreakfast,minuteFromLunch,minuteToLunch,minuteFromDinner,minuteToDinner;
			
			// Parsing uses fixed positions, so "06:00~08:00" gives 6, 0, 8 and 0; a string laid
			// out differently, such as "6:00~8:00", makes substring or parseInt throw.
			hourFromBreakfast = Integer.parseInt(time_from_breakfast.substring(0, 2));
			minuteFromBreakfast = Integer.parseInt(time_from_breakfast.substring(3, 5));
			hourToBreakfast = Integer.parseInt(time_from_breakfast.substring(6, 8));
			minuteToBreakfast = Integer.parseInt(time_from_breakfast.substring(9, 11));
			
			hourFromLunch = Integer.parseInt(time_from_lunch.substring(0, 2));
			minuteFromLunch = Integer.parseInt(time_from_lunch.substring(3, 5));
			hourToLunch = Integer.parseInt(time_from_lunch.substring(6, 8));
			minuteToLunch = Integer.parseInt(time_from_lunch.substring(9, 11));
			
			hourFromDinner = Integer.parseInt(time_from_dinner.substring(0, 2));
			minuteFromDinner = Integer.parseInt(time_from_dinner.substring(3, 5));
			hourToDinner = Integer.parseInt(time_from_dinner.substring(6, 8));
			minuteToDinner = Integer.parseInt(time_from_dinner.substring(9, 11));
			
			Calendar calQ = Calendar.getInstance();
			// calQ is now one month before the current moment; only readings strictly newer than
			// that are read.
			calQ.add(Calendar.MONTH, -1);			
		   
			
			// The selection is built by string concatenation of the did and the millisecond
			// cutoff.
			String selection = "did="+ member.getDid() + " and datetime>"+ calQ.getTimeInMillis();
			mCursor = HealthControl.getInstance().quireBloodgByDevId(selection);
			
			if(mCursor!=null){
				while(mCursor.moveToNext()){
					float bloodg = mCursor.getFloat(mCursor.getColumnIndex("gluvalue"));
					long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
					int type = mCursor.getInt(mCursor.getColumnIndex("type"));					
					
					// Types 1, 2 and 3 go straight into buckets 1, 2 and 3; any other type is
					// placed by time of day.
					if(type==1){// 空腹
						++count_1;
						total_1 += bloodg;
					}else if(type==2){
						++count_2;
						total_2 += bloodg;
					}else if(type==3){
						++count_3;
						total_3 += bloodg;						
					}else{// 正常
						// Each window boundary is set on the reading's own day, keeping its date,
						// seconds and milliseconds and changing only the hour and minute.
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(datetime);
						cal.set(Calendar.HOUR_OF_DAY, hourFromBreakfast);
						cal.set(Calendar.MINUTE, minuteFromBreakfast);
						long bFromLong = cal.getTimeInMillis();
						cal.set(Calendar.HOUR_OF_DAY, hourToBreakfast);
						cal.set(Calendar.MINUTE, minuteToBreakfast);
						long bToLong = cal.getTimeInMillis();
						cal.set(Calendar.HOUR_OF_DAY, hourFromLunch);
						cal.set(Calendar.MINUTE, minuteFromLunch);
						long luFromLong = cal.getTimeInMillis();
						cal.set(Calendar.HOUR_OF_DAY, hourToLunch);
						cal.set(Calendar.MINUTE, minuteToLunch);
						long luToLong = cal.getTimeInMillis();
						cal.set(Calendar.HOUR_OF_DAY, hourFromDinner);
						cal.set(Calendar.MINUTE, minuteFromDinner);
						long dFromLong = cal.getTimeInMillis();
						cal.set(Calendar.HOUR_OF_DAY, hourToDinner);
						cal.set(Calendar.MINUTE, minuteToDinner);
						long dToLong = cal.getTimeInMillis();
						// Window margins in milliseconds: 3 hours before breakfast, 2 hours before
						// lunch and dinner, and 1 hour after each meal's end.
						long gThanTime = 3*60*60*1000;
						long gThanTime_2 = 2*60*60*1000;
						long lThanTime = 60*60*1000;
						
						// The before-meal test is checked first, so it wins where windows overlap.
						// With the default windows, a reading at 04:30 falls in 03:00 to 06:00 and
						// goes to bucket 1. One at 08:30 falls in 06:00 to 09:00 and goes to
						// bucket 2. One at 15:30 sits between the lunch limit of 15:00 and the
						// dinner lead of 16:00, so it goes to bucket 3.
						if((datetime>=bFromLong-gThanTime && datetime<bFromLong)|| // 餐前
								(datetime>=luFromLong-gThanTime_2 && datetime<luFromLong)
								|| (datetime>=dFromLong-gThanTime_2 && datetime<dFromLong)){
							count_1 +=1;
							total_1 += bloodg;								
						}else if((datetime>=bFromLong && datetime<bToLong+lThanTime)|| // 餐后
								(datetime>=luFromLong && datetime<luToLong+lThanTime)
								|| (datetime>=dFromLong && datetime<dToLong+lThanTime)){
							count_2 +=1;
							total_2 += bloodg;
						}else{
							count_3 += 1;
							total_3 += bloodg;
						}
					}
				}
				mCursor.close();
			}
			// An empty bucket keeps average 0 and a zero bar, which also avoids dividing by zero.
			if(count_1>0){
				aver_1 = total_1/count_1;
				mDiabetesChart.setBar1Height(total_1/count_1);
			}else{
				mDiabetesChart.setBar1Height(0);
			}
			if(count_2>0){
				aver_2 = total_2/count_2;
				mDiabetesChart.setBar2Height(total_2/count_2);
			}else{
				mDiabetesChart.setBar2Height(0);
			}
			if(count_3>0){
				aver_3 = total_3/count_3;
				mDiabetesChart.setBar3Height(total_3/count_3);
			}else{
				mDiabetesChart.setBar3Height(0);
			}
			
			// The first tier whose three limits all hold sets the level, from 1 to 5, and an empty
			// bucket's 0 average passes every limit. Example: averages 6.5, 11.5 and 0 fail tier 1
			// because 11.5 is not below 11.1, but they pass tier 2, giving level 2.
			if(count_1>0 || count_2>0 || count_3>0){
				if(aver_1<7 && aver_2<11.1 && aver_3<11.1){
					mAssessChart.setCurLevel(1);
				}else if(aver_1<7 && aver_2<12.1 && aver_3<12.1){
					mAssessChart.setCurLevel(2);						
				}else if(aver_1<8 && aver_2<13.1 && aver_3<13.1){
					mAssessChart.setCurLevel(3);						
				}else if(aver_1<9 && aver_2<14.1 && aver_3<14.1){
					mAssessChart.setCurLevel(4);						
				}else{
					mAssessChart.setCurLevel(5);						
				}
			}else{
				mAssessChart.setCurLevel(0);
			}
		}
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
		if(mCursor!=null){
			mCursor.close();
		}
	}
}
