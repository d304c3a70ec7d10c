/*
 * Shows one flash-sale row: a price line, a state line with a colored background, and a countdown
 * bar. setItem first writes the price through setPrice, then calls updateCountdownState. That
 * method asks MallMgr for the time left until start and then until end, and picks one of three
 * states for updateDownCount. updateDownCount calls updateStateView before showCountdown, because
 * showCountdown may append a day count to the state text that updateStateView has just set. Once
 * the sale has started, updateStateView replaces the price text that setPrice wrote.
 */
package com.dw.btime.mall.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodDetailSecKillItem;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallDetailSecKillBar;
import com.dw.core.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SeckItemHolder extends BaseRecyclerHolder {
    private View rootView;
    private TextView priceTv;
    private TextView skillStateTv;
    private MallDetailSecKillBar seckillBar;
    public SeckItemHolder(View itemView) {
        super(itemView);
        rootView = findViewById(R.id.root);
        priceTv = (TextView) findViewById(R.id.pro_price_tv);
        skillStateTv = (TextView) findViewById(R.id.skill_state);
        seckillBar = (MallDetailSecKillBar) findViewById(R.id.seckill_bar);
    }

    public void setItem(MallGoodDetailSecKillItem skillItem){
        setPrice(skillItem.secKillPrice,skillItem.minSecKillPrice,skillItem.maxSecKillPrice);
        updateCountdownState(skillItem.seckillStart,skillItem.seckillEnd);
    }
    private void updateCountdownState(Date start,Date end){
        MallMgr mgr = MallMgr.getInstance();
        // The result is read as milliseconds, and it is positive while the given moment is still
        // ahead of server time.
        long leftTime = mgr.getCountdownTime(start.getTime());
        if(leftTime > 0){
            //还未开始秒杀
            updateDownCount(false,false,leftTime,start);
            return;
        }
        // The start has passed, so leftTime is reused for the time left until the end. A positive
        // value means the sale is running.
        if(((leftTime = mgr.getCountdownTime(end.getTime())) > 0)){
           //开始秒杀，秒杀进行中
            updateDownCount(true,false,leftTime,start);
            return;
        }
        //秒杀已经结束
        updateDownCount(true,true,0,start);

    }
    /**
     * start is dereferenced only in the not-started branch, so it must be non-null there. The
     * ended branch always shows a highlighted 00:00:00 bar, whatever leftTime holds.
     */
    public void updateDownCount(boolean isSkillStart,boolean isEnd ,long leftTime,Date start) {
        if(isEnd){
            //秒杀结束
            //无论什么是时候，需要刷新已经结束的状态
            updateStateView(isSkillStart,start);
            seckillBar.setInfo("00", "00", "00");
            seckillBar.setTextColor(true);
            DWViewUtils.setViewVisible(seckillBar);
        }else if(isSkillStart){
            //秒杀进行中
            //需要刷新状态栏和部分状态文字
            updateStateView(true,start);

            //进行中的秒杀直接显示倒数
            showCountdown(leftTime,true);
        }else{
            //秒杀还没开始
            updateStateView(false,start);
            //判断秒杀开始时候与服务器当前的时间是否相同
            long serverTime = MallMgr.getInstance().getCurrentServerTime();
            // A sale starting on a later day than the server's current day hides the bar. The
            // countdown is only shown on the day itself.
            if(!TimeUtils.isTheSameDay(serverTime,start.getTime())){
                //不是今日，不展示倒数
                DWViewUtils.setViewGone(seckillBar);
                return;
            }
            //是今日，进行倒数展示
            showCountdown(leftTime,false);
        }
    }
    /**
     * Before the start, the state line shows the formatted start time on the green background.
     * After the start, including the ended state, it shows fixed texts and the price color, and it
     * also overwrites the price line.
     */
    private void updateStateView(boolean isSkillStart,Date start){
        if(!isSkillStart){
            //未到秒杀开始时间
            skillStateTv.setText(formatStartTime(start));
            rootView.setBackgroundColor(getResources().getColor(R.color.mall_belt_green_bg));
            return;
        }
        skillStateTv.setText(R.string.str_mall_sec_kill_end_tip);
        priceTv.setText(R.string.str_mall_good_detail_sec_kill_saling);
        rootView.setBackgroundColor(getResources().getColor(R.color.price_color));
    }
    /**
     * There are three cases. If the start falls on the server's day, the bare today string is
     * returned without the wrapper. If the start minus one day falls on that day, the tomorrow
     * text is combined with a date pattern. Otherwise a separate pattern is used. Both dated
     * results are wrapped in the start-time string. A null start falls back to the local current
     * time.
     */
    private String formatStartTime(Date mTempNow){
        if (mTempNow==null) {
            mTempNow=new Date();
        }
        //秒杀未开始时间展示 暂定为24小时格式
        String startTime =null;
        String retTime = null;
        long tmStamp = MallMgr.getInstance().getCurrentServerTime();
        if (TimeUtils.isTheSameDay(mTempNow.getTime(), tmStamp)) {
            retTime = getResources().getString(R.string.str_mall_good_detail_sec_kill_today);
            return retTime;
        }else {
            // 开始时间减去一天与服务器时间同一天，即明天开始
            if (TimeUtils.isTheSameDay(mTempNow.getTime() - 24 * 60 * 60 * 1000L, tmStamp)) {
                startTime = getResources().getString(R.string.str_mall_good_detail_sec_kill_tomorrow);
                // The resource text is concatenated into the SimpleDateFormat pattern itself, not
                // appended after formatting.
                SimpleDateFormat formatter = new SimpleDateFormat(startTime+getResources().getString(R.string.data_format_10), Locale.getDefault());
                try {
                    // If formatting throws, retTime stays null and null is what goes into the
                    // wrapper string.
                    retTime = formatter.format(mTempNow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.data_format_24), Locale.getDefault());
                try {
                    retTime = formatter.format(mTempNow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return getResources().getString(R.string.str_mall_sec_kill_cur_start,retTime);
    }
    /**
     * For example, leftTime 3,725,000 gives h=1, m=(3,725,000−3,600,000)/60,000=2 and
     * s=(3,725,000%60,000)/1000=5, shown as 01 02 05. Hours are not capped at 24, so 30 hours
     * shows 30.
     */
    private void showCountdown(long leftTime ,boolean isHighLight){
        try {
            long h = (leftTime / (1000*3600));
            long m = ((leftTime - h*3600*1000) / (1000*60));
            long s = ((leftTime%60000)/1000);
            String hStr = null;
            String mStr = null;
            String sStr = null;
            if (h < 10) {
                hStr = "0" + h;
            }else {
                hStr = String.valueOf(h);
            }

            if (m < 10) {
                mStr = "0" + m;
            }else {
                mStr = String.valueOf(m);
            }

            if (s < 10) {
                sStr = "0" + s;
            }else {
                sStr = String.valueOf(s);
            }

            // The not-highlighted path always shows the bar in its plain color, whatever the
            // length.
            if (isHighLight) {
                long day = leftTime / 86400000L;
                // This holds only above exactly 2 days. For 200,000,000 ms, day=2 and
                // h=(200,000,000−172,800,000)/3,600,000=7, so the day text is appended and the bar
                // is hidden. Exactly 172,800,000 ms falls through and shows 48 hours in the bar.
                if(leftTime > 172800000L){
                    h = (leftTime -day * 24 * 3600*1000) / (1000*3600);
                    String showTime = getResources().getString(R.string.str_mall_deckill_day_format,day,h);
                    //超过两天，采用文字与时间合并的策略
                    String day_tip = skillStateTv.getText() + showTime;
                    skillStateTv.setText(day_tip);
                    DWViewUtils.setViewGone(seckillBar);
                }else {
                    //未超过两天
                    seckillBar.setInfo(hStr, mStr, sStr);
                    seckillBar.setTextColor(true);
                    DWViewUtils.setViewVisible(seckillBar);
                }
            }else {
                seckillBar.setInfo(hStr, mStr, sStr);
                seckillBar.setTextColor(false);
                DWViewUtils.setViewVisible(seckillBar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Prices are in hundredths and are divided by 100, so 1990 becomes 19.9f. The no-price tip is
     * used only when all three values are null. A min and max pair takes precedence over the
     * single price.
     */
    public void setPrice(Long price, Long minPrice,
                         Long maxPrice) {
        priceTv.setVisibility(View.VISIBLE);
        int priceTipId = R.string.str_mall_good_detail_sec_kill_price;
        if(minPrice == null && maxPrice == null && price == null){
           priceTipId =  R.string.str_mall_good_detail_sec_kill_no_price;
        }
        String priceTip = getResources().getString(priceTipId);
        if (minPrice != null && maxPrice != null) {
            String minPriceStr = "";
            float min = minPrice / 100.0f;
            // The decimal count picks one of three format resources. For any count outside 0–2 the
            // formatted string stays empty.
            int count = ConfigUtils.getDecimalCount(minPrice);
            if (count == 0) {
                minPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_zero), min);
            } else if (count == 1) {
                minPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_one), min);
            } else if (count == 2) {
                minPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_two), min);
            }

            String maxPriceStr = "";
            // longValue() compares the numbers, not the boxed Long references. Equal bounds show a
            // single price, unequal bounds show min-max.
            if (minPrice.longValue() != maxPrice.longValue()) {
                float max = maxPrice / 100.0f;
                count = ConfigUtils.getDecimalCount(maxPrice);
                if (count == 0) {
                    maxPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_zero), max);
                } else if (count == 1) {
                    maxPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_one), max);
                } else if (count == 2) {
                    maxPriceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_two), max);
                }
                priceTv.setText(priceTip+minPriceStr + "-" + maxPriceStr);
            } else {
                priceTv.setText(priceTip+minPriceStr);
            }
        } else if (price != null) {
            float pricef = price / 100.0f;
            // priceTv is set only when the count is 0, 1 or 2.
            int count = ConfigUtils.getDecimalCount(price);
            if (count == 0) {
                String priceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_zero), pricef);
                priceTv.setText(priceTip+priceStr);
            } else if (count == 1) {
                String priceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_one), pricef);
                priceTv.setText(priceTip+priceStr);
            } else if (count == 2) {
                String priceStr = String.format(getContext().getString(R.string.str_mall_price_only_precision_two), pricef);
                priceTv.setText(priceTip+priceStr);
            }
        } else {
            priceTv.setText(priceTip);
        }
    }
}
