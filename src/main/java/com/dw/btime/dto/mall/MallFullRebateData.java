/*
 * Holds a rebate amount together with its mid and title. An instance can be built empty and filled
 * through setters, or filled in one step by the three-argument constructor.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallFullRebateData implements Serializable {
    private Long mid;
    private Long rebate;
    private String title;

    public MallFullRebateData() {
    }

    /**
     * Assigns the three arguments as given, with no null or range checks.
     */
    public MallFullRebateData(Long mid, Long rebate, String title){
        this.mid = mid;
        this.rebate = rebate;
        this.title = title;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
