/*
 * Page payload holding a list of AssistantEvaluationBabyData entries and a status code.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AssistantEvaluationBabyListPage extends BaseObject {
    private List<AssistantEvaluationBabyData> babyDataList;
    /**
     * IParentAssist.ParentingMilestoneBabyListStatus defines NORMAL 0, NO_BABY 1 and NO_CR_BABY 2,
     * but nothing here checks this value against them.
     */
    private Integer babyListStatus;

    public List<AssistantEvaluationBabyData> getBabyDataList() {
        return babyDataList;
    }

    public void setBabyDataList(List<AssistantEvaluationBabyData> babyDataList) {
        this.babyDataList = babyDataList;
    }

    public Integer getBabyListStatus() {
        return babyListStatus;
    }

    public void setBabyListStatus(Integer babyListStatus) {
        this.babyListStatus = babyListStatus;
    }
}
