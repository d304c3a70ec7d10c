/*
 * Same four callbacks as OnParentingIdeaListener, except that the add-answer callback receives a
 * ParentingQuestion instead of a Question; the click callbacks still pass question and answer ids,
 * gaExtra and ad tracking entries.
 */
package com.dw.btime.idea.interfaces;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingQuestion;

import java.util.List;

public interface OnParentingNewestIdeaListener {
    /**
     * 问题点击回调
     */
    void onQuestionTitleClick(long qid, long aid, String gaExtra, List<AdTrackApi> adTrackApiList);
    /**
     * 答案点击回调
     */
    void onAnswerClick(long qid, long aid, String gaExtra, List<AdTrackApi> adTrackApiList);
    /**
     * 提问跳转
     */
    void toIdeaAsk(String gaExtra);
    /**
     * 其他答案跳转
     */
    void onAddAnswerClick(ParentingQuestion question, long qid, String itemTitle, String gaExtra);
}
