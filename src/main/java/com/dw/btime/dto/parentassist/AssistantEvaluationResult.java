/*
 * Gathers one evaluation's output: an AssistantEvaluationFiledResult for the interpretation, a
 * list of AssistantMilestone entries with a title for that list, and the BabyData of the current
 * baby. AssistantEvaluationResultDetailRes holds an instance in its evaluationResult field.
 */
package com.dw.btime.dto.parentassist;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AssistantEvaluationResult extends BaseObject {
    /**
     * Named interpretation but typed as the whole AssistantEvaluationFiledResult, whose own
     * interpretations list holds the individual entries.
     */
    private AssistantEvaluationFiledResult interpretation;
    private List<AssistantMilestone> milestoneList;
    private String milestoneTitle;
    private BabyData currentBaby;

    public AssistantEvaluationFiledResult getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(AssistantEvaluationFiledResult interpretation) {
        this.interpretation = interpretation;
    }

    public List<AssistantMilestone> getMilestoneList() {
        return milestoneList;
    }

    public void setMilestoneList(List<AssistantMilestone> milestoneList) {
        this.milestoneList = milestoneList;
    }

    public BabyData getCurrentBaby() {
        return currentBaby;
    }

    public void setCurrentBaby(BabyData currentBaby) {
        this.currentBaby = currentBaby;
    }

    public String getMilestoneTitle() {
        return milestoneTitle;
    }

    public void setMilestoneTitle(String milestoneTitle) {
        this.milestoneTitle = milestoneTitle;
    }
}
