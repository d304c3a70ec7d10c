/*
 * Extends CommonRes with a PTBabyFoodHomepage object and a title string, both null until set and
 * returned by reference.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PTBabyFoodHomepageRes extends CommonRes {
    private PTBabyFoodHomepage homepage;
    private String title;

    public PTBabyFoodHomepage getHomepage() {
        return homepage;
    }

    public void setHomepage(PTBabyFoodHomepage homepage) {
        this.homepage = homepage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
