/*
 * Extends CommonRes with exactly one ChildbirthPackage, which is null until setChildbirthPackage
 * is called.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.commons.CommonRes;

public class ChildbirthPackageRes extends CommonRes {
    private ChildbirthPackage childbirthPackage;

    public ChildbirthPackage getChildbirthPackage() {
        return childbirthPackage;
    }

    public void setChildbirthPackage(ChildbirthPackage childbirthPackage) {
        this.childbirthPackage = childbirthPackage;
    }
}
