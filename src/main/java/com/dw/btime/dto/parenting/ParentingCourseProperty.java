/*
 * Serializable holder pairing one property name with the list of ParentingCourseSku options
 * offered under it; ParentingCourseDetail reaches it through its property field.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class ParentingCourseProperty implements Serializable {

    private String propName;
    private List<ParentingCourseSku> skus;

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public List<ParentingCourseSku> getSkus() {
        return skus;
    }

    public void setSkus(List<ParentingCourseSku> skus) {
        this.skus = skus;
    }
}
