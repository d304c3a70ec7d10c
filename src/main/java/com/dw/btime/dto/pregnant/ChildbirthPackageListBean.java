/*
 * Wraps a single list of ChildbirthPackage entries. The list is stored as given and may be null.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.List;

public class ChildbirthPackageListBean implements Serializable {
    private List<ChildbirthPackage> packages;

    public List<ChildbirthPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<ChildbirthPackage> packages) {
        this.packages = packages;
    }
}
