/*
 * Records a finished preterm-labor assessment for one baby: the baby id, the answered question
 * list, the outcome flag and the display strings. Apart from the flag, every field is a reference
 * that starts out null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PretermLaborEvaluationComplete extends BaseObject {

    private Long bid;
    private List<PretermLaborQuestionComplete> list;
    /**
     * This is a primitive boolean, so it is false until it is set. Its accessors are named
     * isPretermLabor and setPretermLabor, which bean-style tools map to a property called
     * pretermLabor.
     */
    private boolean isPretermLabor;
    private List<String> completedString;
    private String  pretermLaborString;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public List<PretermLaborQuestionComplete> getList() {
        return list;
    }

    public void setList(List<PretermLaborQuestionComplete> list) {
        this.list = list;
    }

    public boolean isPretermLabor() {
        return isPretermLabor;
    }

    public void setPretermLabor(boolean pretermLabor) {
        isPretermLabor = pretermLabor;
    }

    public List<String> getCompletedString() {
        return completedString;
    }

    public void setCompletedString(List<String> completedString) {
        this.completedString = completedString;
    }

    public String getPretermLaborString() {
        return pretermLaborString;
    }

    public void setPretermLaborString(String pretermLaborString) {
        this.pretermLaborString = pretermLaborString;
    }
}
