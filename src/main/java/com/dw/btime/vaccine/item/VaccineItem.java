/*
 * Builds a list row from a VaccineDetail, copying its fields and turning each null boxed number
 * into a default: 0 for ids, ages, counts, types and status, -1 for itemId. The key comes from
 * itemId when it is positive and otherwise from vaccId, so a row not yet stored still gets a key.
 * The second constructor makes a bare named row and sets no key.
 */
package com.dw.btime.vaccine.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.vaccine.VaccineDetail;
import com.dw.btime.dto.vaccine.VaccineDetailOption;

import java.util.Date;
import java.util.List;

/**
 * A vaccine row built from a VaccineDetail. Missing numbers stay 0, a missing itemId is -1 (not
 * yet stored for the baby), and vaccId 0 marks a custom vaccine.
 */
public class VaccineItem extends BaseItem {
    public long bid;
    public int vaccId;
    /**
     * -1 by default, so a row from a null detail or from the name-only constructor reads as not
     * stored.
     */
    public long itemId = -1L;
    public String name;
    public String desc;
    public String descParagraph;
    public String popupContent;
    public int startTime;
    public int endTime;
    public int times;
    public int allTimes;
    public int status;
    public int inoculationType;
    public int selectType;
    public int changeType;
    public Date vaccDate;
    public List<VaccineDetailOption> optionList;
    public boolean needTop;
    public boolean needLine;
    public boolean showBottom;

    public VaccineItem(int itemType, VaccineDetail detail, long bid) {
        super(itemType);
        this.bid = bid;
        // With a null detail only bid is set; every other field keeps its default and no key is
        // made.
        if (detail != null) {
            vaccId = detail.getVaccId() == null ? 0 : detail.getVaccId();
            itemId = detail.getItemId() == null ? -1L : detail.getItemId();
            name = detail.getName();
            desc = detail.getDesc();
            descParagraph = detail.getDescParagraph();
            popupContent = detail.getPopupContent();
            startTime = detail.getStartTime() == null ? 0 : detail.getStartTime();
            endTime = detail.getEndTime() == null ? 0 : detail.getEndTime();
            times = detail.getTimes() == null ? 0 : detail.getTimes();
            allTimes = detail.getAllTimes() == null ? 0 : detail.getAllTimes();
            status = detail.getStatus() == null ? 0 : detail.getStatus();
            inoculationType = detail.getInoculationType() == null ? 0 : detail.getInoculationType();
            selectType = detail.getSelectType() == null ? 0 : detail.getSelectType();
            changeType = detail.getChangeType() == null ? 0 : detail.getChangeType();
            vaccDate = detail.getVaccDate();
            optionList = detail.getOptionList();
            // itemId 57 keys on 57; itemId -1 with vaccId 12 keys on 12; both missing key on 0.
            key = createKey(itemId > 0 ? itemId : vaccId);
        }
    }

    /**
     * A custom vaccine row with only a name.
     */
    public VaccineItem(int itemType, long bid, String name) {
        // Only bid and name are set, so vaccId stays 0 and itemId stays -1.
        super(itemType);
        this.bid = bid;
        this.name = name;
    }
}
