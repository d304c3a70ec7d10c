/*
 * Wraps one preterm evaluation question for the list, copying its ids, completion type and data,
 * and turning each non-null answer into a PTParentPretermEvaluationAnswerItem. The weight and
 * selection fields are not set by the constructor and start at 0 or null.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PretermLaborAnswer;
import com.dw.btime.dto.parenting.PretermLaborQuestion;

import java.util.ArrayList;
import java.util.List;

public class PTParentPretermEvaluationItem extends BaseItem {
    public long qid;
    public int msId;
    public int completedType;
    public float weight;
    public String weightStr;

    public String data;
    /**
     * Created only when the first non-null answer appears, so it stays null, not empty, for a
     * question with no usable answers.
     */
    public List<PTParentPretermEvaluationAnswerItem> answers;

    public int selectWeek;
    public int selectDay;
    public int daySelectIndex;
    public int weekSelectIndex;

    public PTParentPretermEvaluationItem(int itemType, PretermLaborQuestion question) {
        super(itemType);
        if (question == null) {
            return;
        }
        this.logTrackInfoV2 = question.getLogTrackInfo();
        if (question.getQid() != null) {
            this.qid = question.getQid();
        }
        if (question.getMsId() != null) {
            this.msId = question.getMsId();
        }
        if (question.getCompletedType() != null) {
            this.completedType = question.getCompletedType();
        }
        this.data = question.getData();

        if (question.getAnswers() != null) {
            for (PretermLaborAnswer answer : question.getAnswers()) {
                if (answer == null) {
                    continue;
                }
                if (answers == null) {
                    answers = new ArrayList<>();
                }
                // Answer items are built with item type 0 no matter what type this item has.
                answers.add(new PTParentPretermEvaluationAnswerItem(0, answer));
            }
        }
    }
}
