/*
 * Callbacks for answer, add-answer, see-more by group and ask actions.
 */
package com.dw.btime.common.interfaces;

public interface OnNewParentingIdeaListener {
    void onAnswerClick();
    void onAddAnswerClick();
    void onSeeMore(String group);
    void toIdeaAsk();
}
