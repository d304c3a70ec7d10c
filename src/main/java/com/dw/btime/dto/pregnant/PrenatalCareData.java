/*
 * Describes one prenatal check: its ids (bid, id, lid), a name and selfName, exam dates, texts
 * such as checkImpression and remind, and three kinds of child lists. indexs holds
 * PrenatalCareIndex values, items and showItem both hold PrenatalCareItem entries, and reportList
 * holds PrenatalCareReportItem entries. PrenatalCareDataListRes carries a list of these objects.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class PrenatalCareData extends BaseObject {
    private Long bid;
    private String checkImpression;
    private Date createTime;
    private String desUrl;
    /**
     * examDate, examStartDate and examEndDate are set independently. Nothing here checks that the
     * start comes before the end or that examDate falls between them.
     */
    private Date examDate;
    private Date examEndDate;
    private Date examStartDate;
    private Long id;
    /**
     * Each list field is stored and returned by reference, so callers share it with this object;
     * any of them may be null when unset.
     */
    private List<PrenatalCareIndex> indexs;
    private List<PrenatalCareItem> items;
    private Long lid;
    /**
     * local is an Integer, as is the local field of PrenatalCareReportItem, and it is null until
     * set.
     */
    private Integer local;
    private String name;
    private String remind;
    private List<PrenatalCareReportItem> reportList;
    private String selfName;
    /**
     * showItem has the same element type as items but is a separate field; filling one does not
     * fill the other.
     */
    private List<PrenatalCareItem> showItem;
    private Integer status;
    /**
     * updateTime and createTime are Dates held by reference, so mutating a passed-in Date also
     * changes this object.
     */
    private Date updateTime;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getCheckImpression() {
        return checkImpression;
    }

    public void setCheckImpression(String checkImpression) {
        this.checkImpression = checkImpression;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public Date getExamDate() {
        return examDate;
    }

    public void setExamDate(Date examDate) {
        this.examDate = examDate;
    }

    public Date getExamEndDate() {
        return examEndDate;
    }

    public void setExamEndDate(Date examEndDate) {
        this.examEndDate = examEndDate;
    }

    public Date getExamStartDate() {
        return examStartDate;
    }

    public void setExamStartDate(Date examStartDate) {
        this.examStartDate = examStartDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<PrenatalCareIndex> getIndexs() {
        return indexs;
    }

    public void setIndexs(List<PrenatalCareIndex> indexs) {
        this.indexs = indexs;
    }

    public List<PrenatalCareItem> getItems() {
        return items;
    }

    public void setItems(List<PrenatalCareItem> items) {
        this.items = items;
    }

    public Long getLid() {
        return lid;
    }

    public void setLid(Long lid) {
        this.lid = lid;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public List<PrenatalCareReportItem> getReportList() {
        return reportList;
    }

    public void setReportList(List<PrenatalCareReportItem> reportList) {
        this.reportList = reportList;
    }

    public String getSelfName() {
        return selfName;
    }

    public void setSelfName(String selfName) {
        this.selfName = selfName;
    }

    public List<PrenatalCareItem> getShowItem() {
        return showItem;
    }

    public void setShowItem(List<PrenatalCareItem> showItem) {
        this.showItem = showItem;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
