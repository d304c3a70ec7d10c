/*
 * Extends CommonRes with a list of ChildbirthPackage entries, BabyData, a bottom item and two
 * counts, alongside listId, startId and startIndex. The class computes none of these values; it
 * only stores what its setters receive.
 */
package com.dw.btime.dto.pregnant;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ChildbirthPackageListRes extends CommonRes {
    private BabyData babyData;
    private ChildPackageListBottomItem bottomItem;
    /**
     * checkCount and count are independent boxed values. Nothing here ties either one to the size
     * of packages.
     */
    private Integer checkCount;
    private Integer count;
    private Long listId;
    private List<ChildbirthPackage> packages;
    /**
     * startId is a Long and startIndex an Integer, held as separate fields. Both may be null, and
     * neither is derived from the other.
     */
    private Long startId;
    private Integer startIndex;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public ChildPackageListBottomItem getBottomItem() {
        return bottomItem;
    }

    public void setBottomItem(ChildPackageListBottomItem bottomItem) {
        this.bottomItem = bottomItem;
    }

    public Integer getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(Integer checkCount) {
        this.checkCount = checkCount;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public List<ChildbirthPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<ChildbirthPackage> packages) {
        this.packages = packages;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
