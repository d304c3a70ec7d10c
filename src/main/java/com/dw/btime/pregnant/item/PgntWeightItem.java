/*
 * Turns one PregnantWeight record into a list item of the given view type. Each boxed field is
 * copied into a primitive or reference field, and the source object is kept as well.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pregnant.PregnantWeight;

import java.util.Date;

public class PgntWeightItem extends BaseItem {
    public long wid;
    public int status;
    public int type;
    public long bid;
    public long uid;
    public long actid;
    public int weight;
    public int height;
    public Date recordTime;
    public String suggestion;
    public Date createTime;
    public Long updateTime;
    public double bmi;
    public String bmiRange;
    public int riseRate;
    public PregnantWeight pregnantWeight;

    /**
     * Missing numbers get defaults: ids, weight and height become 0; status, record type and bmi
     * become -1; riseRate becomes 1. Dates, suggestion and bmiRange are copied as they are and may
     * stay null. w must not be null.
     */
    public PgntWeightItem(int type, PregnantWeight w){
        super(type);
        wid = w.getWid() == null ? 0 : w.getWid();
        status = w.getStatus() == null ? -1 : w.getStatus();
        // this.type holds the record's own type, which is separate from the view type passed to
        // super.
        this.type = w.getType() == null ? -1 : w.getType();
        bid = w.getBid() == null ? 0 : w.getBid();
        uid = w.getUid() == null ? 0 : w.getUid();
        actid = w.getActid() == null ? 0 : w.getActid();
        weight = w.getWeight() == null ? 0 : w.getWeight();
        height = w.getHeight() == null ? 0 : w.getHeight();
        recordTime = w.getRecordTime();
        suggestion = w.getSuggestion();
        createTime = w.getCreateTime();
        updateTime = w.getUpdateTime();
        bmi = w.getBmi() == null ? -1 : w.getBmi();
        bmiRange = w.getBmiRange();
        riseRate = w.getRiseRate() == null ? 1 : w.getRiseRate();
        pregnantWeight = w;
    }
}
