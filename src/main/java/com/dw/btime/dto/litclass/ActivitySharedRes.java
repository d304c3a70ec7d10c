/*
 * Adds an Activity, a class name String and an Integer right to CommonRes, each a separate field
 * set on its own.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class ActivitySharedRes extends CommonRes {
    private Activity activity;
    private String className;
    /**
     * Held as a nullable Integer; unboxing it to int while unset throws NullPointerException.
     */
    private Integer right;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }
}
