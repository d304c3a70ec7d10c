/*
 * Describes one vaccine entry as a mutable bean extending BaseObject: identifiers, text fields, a
 * start and end value, dose counters, a dated record and a nested list of option alternatives.
 * Every field is a boxed type or a reference, so any of them may be null when absent. Each getter
 * returns exactly what its setter stored, with no conversion or validation.
 */
package com.dw.btime.dto.vaccine;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class VaccineDetail extends BaseObject {
    /**
     * vaccId is an Integer, while itemId below is a Long; the two are kept separately and nothing
     * here links them.
     */
    private Integer vaccId;
    private String name;
    private String desc;
    /**
     * startTime and endTime are plain Integers with no unit or order enforced here, so endTime is
     * not checked to be at or after startTime.
     */
    private Integer startTime;
    private Integer endTime;
    private String prec;
    private Integer type;
    private String side;
    /**
     * times and allTimes are independent counters; nothing here keeps times within allTimes.
     */
    private Integer times;
    private String usage;
    private String prevent;
    private Integer allTimes;
    private Long itemId;
    private Integer inoculationType;
    /**
     * The Date is stored and returned by reference, so mutating the object obtained from
     * getVaccDate, or the one passed to setVaccDate, changes this entry's date too.
     */
    private Date vaccDate;
    /**
     * status is a plain Integer; nothing here restricts it to the VACCINE_STATE codes declared in
     * IVaccine.
     */
    private Integer status;
    private String popupContent;
    /**
     * Each option carries its own vaccId, time window and counters, so an option can describe a
     * different schedule from this detail.
     */
    private List<VaccineDetailOption> optionList;
    private Integer selectType;
    private Integer changeType;
    private String descParagraph;

    public Integer getVaccId() {
        return vaccId;
    }

    public void setVaccId(Integer vaccId) {
        this.vaccId = vaccId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public String getPrec() {
        return prec;
    }

    public void setPrec(String prec) {
        this.prec = prec;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getPrevent() {
        return prevent;
    }

    public void setPrevent(String prevent) {
        this.prevent = prevent;
    }

    public Integer getAllTimes() {
        return allTimes;
    }

    public void setAllTimes(Integer allTimes) {
        this.allTimes = allTimes;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getInoculationType() {
        return inoculationType;
    }

    public void setInoculationType(Integer inoculationType) {
        this.inoculationType = inoculationType;
    }

    public Date getVaccDate() {
        return vaccDate;
    }

    public void setVaccDate(Date vaccDate) {
        this.vaccDate = vaccDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPopupContent() {
        return popupContent;
    }

    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
    }

    public List<VaccineDetailOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<VaccineDetailOption> optionList) {
        this.optionList = optionList;
    }

    public Integer getSelectType() {
        return selectType;
    }

    public void setSelectType(Integer selectType) {
        this.selectType = selectType;
    }

    public Integer getChangeType() {
        return changeType;
    }

    public void setChangeType(Integer changeType) {
        this.changeType = changeType;
    }

    public String getDescParagraph() {
        return descParagraph;
    }

    public void setDescParagraph(String descParagraph) {
        this.descParagraph = descParagraph;
    }
}
