/*
 * Hosts a growth graph with a time tip and a help link, feeding the graph a baby's recorded
 * height, weight and head values. onFinishInflate binds the three child views and must run before
 * init. init reads the baby's birthday, the preterm module and the growth list, converts the
 * records into three point lists with translateList and hands them to the graph. The reload entry
 * points call unInit on the graph and then init again; after onDestroy the graph reference is null
 * and they do nothing. The graph reports scrolling back through onScrollDone, which refreshes the
 * time tip.
 */
package com.dw.btime.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.PretermModule;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.growth.GrowthScratch;
import com.dw.btime.util.growth.GrowthType;
import com.dw.btime.view.growth.GrowthGraphView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GrowthCurvesView extends RelativeLayout implements GrowthGraphView.PretermScrollCallback {
	private TextView timeTextView;
    private TextView tipTextView;
    private GrowthGraphView growthGraphView;

    private long babyId;
    private GrowthType growthType;
    /**
     * Fetched lazily by updateTimeTip; it also decides which help page the tip link opens.
     */
    private PretermModule pretermModule = null;
    
    public GrowthCurvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public void init(long babyId, GrowthType growthType) {
    	this.babyId = babyId;
    	BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
    	if(babyData != null && babyData.getBirthday() != null){
    		// Without a birthday, the graph's birthday field keeps whatever value it already had.
    		growthGraphView.birthday = babyData.getBirthday().getTime();
    	}
    	PretermModule pretermModule = BTEngine.singleton().getGrowthMgr().getGrowthPretermModule(this.babyId);
    	this.growthType = growthType;
    	growthGraphView.setPretermScrollCallback(this);
		// The tip variant follows whether the module fetched just above exists.
		updateTimeTip((pretermModule != null));
        growthGraphView.init(growthType, GrowthScratch.GFINE, pretermModule, babyId);
        ArrayList<GrowthPoint> h = new ArrayList<GrowthPoint>();
        ArrayList<GrowthPoint> w = new ArrayList<GrowthPoint>();
        ArrayList<GrowthPoint> l = new ArrayList<GrowthPoint>();
        List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
        // translateList appends to these fresh lists, which then go to the graph together.
        translateList(growthDatas, h, w, l, babyId);
        growthGraphView.updateGrowthData(h, w, l);
        updateMoreTip();
    }
    
    /**
     * Appends one point per positive value to h (height), w (weight) and l (head), each with the
     * age in seconds since birth and the record time. It returns without change if any list is
     * null, the data is empty or the baby is unknown. A missing birthday counts as 0, so age is
     * then measured from the epoch.
     */
    public static void translateList(List<GrowthData> growthDatas, ArrayList<GrowthPoint> h, ArrayList<GrowthPoint> w, ArrayList<GrowthPoint> l, long babyId) {
    	if(growthDatas == null || growthDatas.size() == 0 || h==null || w==null || l==null)
    		return;
    	BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if(babyData==null)
        	return;
        long babyB = 0;
        if(babyData.getBirthday() != null){
        	babyB = babyData.getBirthday().getTime();
        }
        int growLen = growthDatas.size();
        for (int i = 0; i < growLen; i++) {
        	GrowthData growthData = growthDatas.get(i);
            if (growthData != null) {
            	long currentT = System.currentTimeMillis(), recordT;
            	if (growthData.getRecordTime() != null) {
            		recordT = growthData.getRecordTime().getTime();   
                } else {	//没选择日期的默认值
            		recordT = currentT;
            	}
            	// Milliseconds become seconds; a record one day after birth gives an age of 86400.
            	long age = (recordT - babyB) / 1000;
            	float height = 0;
        		if(growthData.getHeight() != null)
        			height = growthData.getHeight() / 10f;
        		float weight = 0;
        		if(growthData.getWeight() != null)
        			weight = growthData.getWeight() / 1000f;
        		float head = 0;
        		if(growthData.getHead() != null)
        			head = growthData.getHead() / 10f;
        		// Zero or missing values are skipped per measure, so one record may add to some
        		// lists and not others.
        		if (height > 0) {
        			h.add(new GrowthPoint(height, age, recordT));
        		}
        		if (weight > 0) {
        			w.add(new GrowthPoint(weight, age, recordT));
        		}
        		if (head > 0) {
        			l.add(new GrowthPoint(head, age, recordT));
        		}
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
        timeTextView = (TextView)findViewById(R.id.tv_time);
        tipTextView = (TextView)findViewById(R.id.tv_tip);
        growthGraphView = (GrowthGraphView)findViewById(R.id.growthgraphview);
        
        // The help URL depends on the pretermModule field at click time; a failure to start the
        // activity is caught and logged.
        tipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), Help.class);
                    if(pretermModule != null) {
                    	intent.putExtra("webview_url", "https://static.example/cnt0/html/app/growthGraph2/index.html");
                    }else {
                    	intent.putExtra("webview_url", "https://www.app.example/common/staticPage/growthGraphIntro");
                    }
                    intent.putExtra("webview_title_type", 1);
                    getContext().startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * No module gives the plain tip; with a module, isHave picks the preterm or the normal
     * wording. Called from init and from the graph's scroll callback.
     */
    private void updateTimeTip(boolean isHave) {
    	if (pretermModule == null)
    		pretermModule = BTEngine.singleton().getGrowthMgr().getGrowthPretermModule(babyId);
    	if (pretermModule == null) {
        	timeTextView.setText(getResources().getString(R.string.growth_curves_height_time_tip_invariability));
    	} else {
        	if(isHave){
            	timeTextView.setText(getResources().getString(R.string.growth_curves_height_time_tip_invariability_preterm));
            }else{
            	timeTextView.setText(getResources().getString(R.string.growth_curves_height_time_tip_invariability_normal));
            }
    	}
    }
    
    private void updateMoreTip() {
		tipTextView.setText(getResources().getString(R.string.growth_curves_height_time_tip_more));
    }
    
    /**
     * Returns the completed months from birthday to today. It returns -1 if the baby or birthday
     * is missing or the birthday is after today, and 0 within the first month.
     */
    public static int getBabyAgeMonth(long babyId){
    	int result = -1;
		BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
		if(babyData != null && babyData.getBirthday() != null){
			long tmpLong = DateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0,
	                0, 0);
			Calendar cB = Calendar.getInstance(); 
			cB.setTimeInMillis(tmpLong);
			tmpLong = DateUtils.getCustomTimeInMillis(new Date(), 0, 0,
	                0, 0);
			Calendar cY = Calendar.getInstance(); 
			cY.setTimeInMillis(tmpLong);
			if(cB.getTimeInMillis() <= cY.getTimeInMillis()){
				int year, month, day;
				day = cY.get(Calendar.DATE) - cB.get(Calendar.DATE);
				month = cY.get(Calendar.MONTH) - cB.get(Calendar.MONTH);
				year = cY.get(Calendar.YEAR) - cB.get(Calendar.YEAR);
				if(year < 0 || (year == 0 && month<0) || (year == 0 && month==0 && day<=0)){
					result = 0;
				}else{
					// An unfinished month is borrowed: born on day 31 with today on day 15 two
					// months later gives day -16 and month 2, so the result is 1.
					if(day < 0){
						month--;
						cY.add(Calendar.MONTH, -1);
						if(cY.getActualMaximum(Calendar.DAY_OF_MONTH) > cB.get(Calendar.DAY_OF_MONTH)){
							day = cY.getActualMaximum(Calendar.DAY_OF_MONTH) - cB.get(Calendar.DAY_OF_MONTH) + cY.get(Calendar.DAY_OF_MONTH);
						}else{
							day = cY.get(Calendar.DAY_OF_MONTH);
						}
					}
					// A negative month borrows a year. Born in November with today on an earlier
					// day in February of the next year gives month 1-10 = -9, then -10 after the
					// day borrow. That becomes 2 with year 0, so the result is 2.
					if(month < 0){
						month = (12 + month) % 12;
						year --;
					}
					if(year >= 0){
						result = month + year*12;
					}else{
						result = month;
					}
				}
			}
		}
		return result;
    }
    
    /**
     * Each pair of GrowthType constants maps to one title string; any other type yields an empty
     * string.
     */
    public static String getTitleByType(Context context, GrowthType growthType) {
    	String growthTypeTitle = "";
    	if (growthType == GrowthType.GHEIGHT_B || growthType == GrowthType.GHEIGHT_G) 
    		growthTypeTitle = context.getResources().getString(R.string.str_babyinfo_height);
    	else if (growthType == GrowthType.GWEIGHT_G || growthType == GrowthType.GWEIGHT_B) 
    		growthTypeTitle = context.getResources().getString(R.string.str_babyinfo_weight);
    	else if (growthType == GrowthType.GHEAD_G || growthType == GrowthType.GHEAD_B) 
    		growthTypeTitle = context.getResources().getString(R.string.str_babyinfo_hwidth);
    	return growthTypeTitle;
    }
    
    /**
     * Only a successful result in arg1 triggers the rebuild; init re-reads the growth list itself.
     */
    public void onGrowthReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
            ArrayList<GrowthPoint> h = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> w = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> l = new ArrayList<GrowthPoint>();
            List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
            translateList(growthDatas, h, w, l, babyId);
            if(growthGraphView != null) {
            	growthGraphView.unInit();
            	init(babyId, growthType);
            }
        }
    }
    
    public void onDeleteReturn(Message msg) {
        if (ErrorCode.isOK(msg.arg1)) {
        	if(growthGraphView != null) {
	            ArrayList<GrowthPoint> h = new ArrayList<GrowthPoint>();
	            ArrayList<GrowthPoint> w = new ArrayList<GrowthPoint>();
	            ArrayList<GrowthPoint> l = new ArrayList<GrowthPoint>();
	            List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
	            translateList(growthDatas, h, w, l, babyId);
	            growthGraphView.unInit();
	            init(babyId, growthType);
        	}
        }
    }
    
    /**
     * Rebuilds the graph from the current stored data, with no result check.
     */
    public void onUpdateDatas() {
    	if(growthGraphView != null) {
    		ArrayList<GrowthPoint> h = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> w = new ArrayList<GrowthPoint>();
            ArrayList<GrowthPoint> l = new ArrayList<GrowthPoint>();
	        List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, true);
	        translateList(growthDatas, h, w, l, babyId);
	        growthGraphView.unInit();
	        init(babyId, growthType);
    	}
    }
    
    /**
     * Nulling the graph turns later reload calls into no-ops.
     */
    public void onDestroy() {
    	if(growthGraphView != null) {
    		growthGraphView.onDestroy();
    		growthGraphView = null;
    	}
    }

	@Override
	public void onScrollDone(boolean isHave) {
		updateTimeTip(isHave);
	}
}
