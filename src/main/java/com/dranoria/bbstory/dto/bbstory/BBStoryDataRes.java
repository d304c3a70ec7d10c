/*
 * Response combining a list of BabyData entries with one BBStoryData object on top of CommonRes.
 * Both are stored as given and either may be null. The class itself imposes no link between the
 * list and the story data.
 */
package com.dranoria.bbstory.dto.bbstory;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BBStoryDataRes extends CommonRes {

    private List<BabyData> babyDataList;
    private BBStoryData bbStoryData;

    public List<BabyData> getBabyDataList() {
        return babyDataList;
    }

    public void setBabyDataList(List<BabyData> babyDataList) {
        this.babyDataList = babyDataList;
    }

    public BBStoryData getBbStoryData() {
        return bbStoryData;
    }

    public void setBbStoryData(BBStoryData bbStoryData) {
        this.bbStoryData = bbStoryData;
    }

}
