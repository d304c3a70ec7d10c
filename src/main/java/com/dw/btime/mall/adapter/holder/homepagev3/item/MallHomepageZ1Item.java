/*
 * Holds a timed card's title, start and end times and unit list. It classifies the card's status
 * once, in the constructor, from a single clock reading taken at that moment.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.os.SystemClock;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardUnitVO;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardVO;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.mall.utils.MallUtils;

import java.util.List;

public class MallHomepageZ1Item extends BaseItem {
    public String title;
    public long startTime;
    public long endTime;
    public List<HomepageZ1CardUnitVO> cardList;

    public long currentTime;
    public long mElapsedRealTime;

    //time status
    public int countDownType; //1 未开始倒计时，2 正在倒计时，3 倒计时结束
    public static final int NO_START = 1;
    public static final int STRING = 2;
    public static final int OVER = 3;

    /**
     * Returns true only when the status is STRING and MallUtils.getCountdownTime, given the stored
     * clock readings, the end time and 5000 ms, returns a positive value.
     */
    public boolean needStartCountDown(){
        return (countDownType == STRING) && (MallUtils.getCountdownTime(currentTime,mElapsedRealTime,endTime,5*1000L)>0);
    }

    public MallHomepageZ1Item(int itemType, HomepageZ1CardVO cardVO) {
        super(itemType);
        this.title = cardVO.getTitle();

        // A missing start or end time stays 0. With both missing, any current time is at or past
        // 0, so the card is classified OVER.
        if (cardVO.getStartTime() != null) {
            this.startTime = cardVO.getStartTime().getTime();
        }
        if (cardVO.getEndTime() != null) {
            this.endTime = cardVO.getEndTime().getTime();
        }
        this.cardList = cardVO.getCardList();

        long serverTime = CloudCommand.getCurrentServerTime();
        long nowTime = System.currentTimeMillis();
        this.mElapsedRealTime = SystemClock.elapsedRealtime();
        // The device clock is used when it is within 5 s of the server time, and the server time
        // is used otherwise. For example, server 100000 and device 103000 differ by 3000, so
        // 103000 is used.
        if (Math.abs(serverTime - nowTime) < 5000) {
            currentTime = nowTime;
        } else {
            currentTime = serverTime;
        }

        if (currentTime < startTime) {
            countDownType = NO_START;
        }else if(currentTime >= endTime){
            countDownType = OVER;
        }else{
            countDownType = STRING;
        }
    }
}
