/*
 * Serializable view of one coupon choice: id, title, description, usage text with a prefix, a
 * start and end time, and two flags, canMultiSelect and checked. Nothing in the class compares the
 * times or links checked to canMultiSelect, and each getter returns what was last set.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class CouponMultiSelectItemVO implements Serializable {
    private Boolean canMultiSelect;
    /**
     * Boxed, so null, true and false are all possible, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean checked;
    private String  couponUsage;
    /**
     * Kept separate from couponUsage; no method joins the two strings.
     */
    private String  couponUsagePrefix;
    private String  des;
    /**
     * Date kept by reference; the class does not check that it falls after startTime.
     */
    private Date    endTime;
    private Long    id;
    private Date    startTime;
    private String  title;

    public Boolean getCanMultiSelect() {
        return canMultiSelect;
    }

    public void setCanMultiSelect(Boolean canMultiSelect) {
        this.canMultiSelect = canMultiSelect;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getCouponUsage() {
        return couponUsage;
    }

    public void setCouponUsage(String couponUsage) {
        this.couponUsage = couponUsage;
    }

    public String getCouponUsagePrefix() {
        return couponUsagePrefix;
    }

    public void setCouponUsagePrefix(String couponUsagePrefix) {
        this.couponUsagePrefix = couponUsagePrefix;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
