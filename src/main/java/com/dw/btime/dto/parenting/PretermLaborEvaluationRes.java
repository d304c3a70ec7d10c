/*
 * Response wrapper that adds one PretermLaborEvaluation to the common response fields; evaluation
 * stays null until it is set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

public class PretermLaborEvaluationRes extends CommonRes {
    private PretermLaborEvaluation evaluation;

    public PretermLaborEvaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(PretermLaborEvaluation evaluation) {
        this.evaluation = evaluation;
    }
}
