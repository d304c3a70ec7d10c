/*
 * Holds one answer of a preterm evaluation question: its aid, its qid and its data string. A null
 * answer or a null id leaves the matching field at 0, and the constructor never sets isSelected,
 * so it starts false.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.PretermLaborAnswer;

public class PTParentPretermEvaluationAnswerItem extends BaseItem {
    public long aid;
    public long qid;
    public boolean isSelected;
    public String data;

    public PTParentPretermEvaluationAnswerItem(int itemType, PretermLaborAnswer answer) {
        super(itemType);
        if (answer == null) {
            return;
        }
        this.logTrackInfoV2 = answer.getLogTrackInfo();
        if (answer.getAid() != null) {
            this.aid = answer.getAid();
        }
        if (answer.getQid() != null) {
            this.qid = answer.getQid();
        }
        this.data = answer.getData();
    }
}
