/*
 * Shows one training question, either single choice or multiple choice, and reports the user's
 * answer. The constructor inflates the layout and binds its views. Attaching to a window calls
 * updateView, which fills in the labels and option texts from the question's pipe-separated
 * content and installs the answer listeners. Each selection writes a numeric answer string into
 * mTrainCheck.result and passes the question and its position to the registered
 * onAnsChangeListener. The listener is called without a null check, so setAnsChangeListener must
 * run before the user can pick an answer.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class TrainCheckView extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "TrainCheckView";
    /**
     * Receives the question and mIndex after every answer change; set through
     * setAnsChangeListener.
     */
    private onAnsChangeListener ansChangeListener;
	TrainCheckListActivity.TrainCheck mTrainCheck;
	LinearLayout mCheckGroupLL;
	RadioGroup mRadioGroup;
	RadioButton rbA,rbB,rbC,rbD,rbE;
	/**
	 * Position of this question, passed back unchanged so the receiver knows which item was
	 * answered.
	 */
	int mIndex=0;
	TextView titleTxt, typeTxt;
	/**
	 * Checkbox at array index i stands for answer number i+1 in getCheckResult.
	 */
	CheckBox[] chkArray=new CheckBox[5];
	Context mContext;
	
	/**
	 * Leaves the child views and mTrainCheck unset, but updateView reads them on attach, so only
	 * the three-argument constructor prepares a working view.
	 */
	public TrainCheckView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	
	public TrainCheckView(Context context, TrainCheckListActivity.TrainCheck mTrainCheck, int mIndex){
        super(context, null);
        this.mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root makes the layout's views children of this view, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.train_check_problem, this);
        this.mTrainCheck=mTrainCheck;
        this.mIndex=mIndex;
     	typeTxt=(TextView)findViewById(R.id.problem_type);
    	titleTxt=(TextView)findViewById(R.id.problem_title);
    	chkArray[0]=(CheckBox)findViewById(R.id.answer_checka);
    	chkArray[1]=(CheckBox)findViewById(R.id.answer_checkb);
    	chkArray[2]=(CheckBox)findViewById(R.id.answer_checkc);
    	chkArray[3]=(CheckBox)findViewById(R.id.answer_checkd);
    	chkArray[4]=(CheckBox)findViewById(R.id.answer_checke);
    	mRadioGroup=(RadioGroup)findViewById(R.id.single_radiogroup);
    	mCheckGroupLL=(LinearLayout)findViewById(R.id.multiple_checkgroup);
		rbA=(RadioButton)findViewById(R.id.radio_btna);
		rbB=(RadioButton)findViewById(R.id.radio_btnb);
		rbC=(RadioButton)findViewById(R.id.radio_btnc);
		rbD=(RadioButton)findViewById(R.id.radio_btnd);
		rbE=(RadioButton)findViewById(R.id.radio_btne);
	};
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		// Runs on every attach, so texts and listeners are set whenever the view enters a window.
		updateView();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}
	
	public void updateView(){
		// The character class matches a literal pipe; a bare "|" would be regex alternation.
		// Content "A|B|C|D" gives four options.
		String[] ans=mTrainCheck.content.split("[|]");
		if("1".equals(mTrainCheck.type)){	
			typeTxt.setText(mContext.getString(R.string.single_choice));
			mCheckGroupLL.setVisibility(View.GONE);	
	    	mRadioGroup.setVisibility(View.VISIBLE);
	    	// Only four or five options are handled; any other count leaves the button texts as
	    	// they were.
	    	if(ans.length ==4){
	    		rbA.setText(ans[0]);
				rbB.setText(ans[1]);
				rbC.setText(ans[2]);
				rbD.setText(ans[3]);
				rbE.setVisibility(View.GONE);
	    	}
	    	else if(ans.length ==5){
	    		rbA.setText(ans[0]);
				rbB.setText(ans[1]);
				rbC.setText(ans[2]);
				rbD.setText(ans[3]);
				rbE.setText(ans[4]);
				rbE.setVisibility(View.VISIBLE);
	    	}
		}
		else if("2".equals(mTrainCheck.type)){
			typeTxt.setText(mContext.getString(R.string.multiple_choice));
	    	mRadioGroup.setVisibility(View.GONE);
			mCheckGroupLL.setVisibility(View.VISIBLE);
			if(ans.length ==4){
				chkArray[0].setText(ans[0]);
				chkArray[1].setText(ans[1]);
				chkArray[2].setText(ans[2]);
				chkArray[3].setText(ans[3]);
				chkArray[4].setVisibility(View.GONE);
			}
			else if(ans.length ==5){
				chkArray[0].setText(ans[0]);
				chkArray[1].setText(ans[1]);
				chkArray[2].setText(ans[2]);
				chkArray[3].setText(ans[3]);
				chkArray[4].setText(ans[4]);
				chkArray[4].setVisibility(View.VISIBLE);
			}
		}
	    else{
	    	// Only the type label changes here; the visibility of the two answer groups is left as
	    	// it was.
	    	typeTxt.setText(R.string.judge_choice);	
	    }
	    titleTxt.setText(mTrainCheck.title);
	    	    
		// Radio ids map to results "1" to "5"; any other id, such as -1 when the group is cleared,
		// leaves the result unchanged and sends no callback.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {	
				switch (checkedId) {
				case(R.id.radio_btna):
				mTrainCheck.result = "1";
				ansChangeListener.onAnsChange(mTrainCheck,mIndex);
				break;
				case(R.id.radio_btnb):
				mTrainCheck.result = "2";
				ansChangeListener.onAnsChange(mTrainCheck,mIndex);
				break;
				case(R.id.radio_btnc):
				mTrainCheck.result = "3";
				ansChangeListener.onAnsChange(mTrainCheck,mIndex);
				break;
				case(R.id.radio_btnd):
				mTrainCheck.result = "4";
				ansChangeListener.onAnsChange(mTrainCheck,mIndex);
				break;
				case(R.id.radio_btne):
				mTrainCheck.result = "5";
				ansChangeListener.onAnsChange(mTrainCheck,mIndex);
				break;
				default:
				break;		
				}
				 
			}
         });
		
		// All five checkboxes share this view's onCheckedChanged.
		chkArray[0].setOnCheckedChangeListener(this);
		chkArray[1].setOnCheckedChangeListener(this);
		chkArray[2].setOnCheckedChangeListener(this);
		chkArray[3].setOnCheckedChangeListener(this);
		chkArray[4].setOnCheckedChangeListener(this);
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// Rebuilds the whole result from every box instead of using only the box that was toggled.
    	mTrainCheck.result = getCheckResult();
    	ansChangeListener.onAnsChange(mTrainCheck,mIndex);
    	
    }
    
    /**
     * Joins the 1-based numbers of the checked boxes with "|". For example, boxes a, c and e
     * checked gives "1|3|5", and none checked gives "".
     */
    public String getCheckResult(){
    	StringBuilder sb=new StringBuilder();
    	for(int i=0;i<chkArray.length;i++){
    		if(chkArray[i].isChecked()){
    			// A separator goes only before the second and later numbers.
    			if(sb.length() > 0){
    				sb.append("|");
    				sb.append(""+(i+1));
    			}
    			else{
    				sb.append(""+(i+1));
    			}
    		}
    		
    	}
    	return sb.toString();
    }
	
    public onAnsChangeListener getAnsChangeListener() {
		return ansChangeListener;
	}

	public void setAnsChangeListener(onAnsChangeListener ansChangeListener) {
		this.ansChangeListener = ansChangeListener;
	}

	public interface onAnsChangeListener{
		public void onAnsChange(TrainCheckListActivity.TrainCheck trainCheck,int index);
	}
}
