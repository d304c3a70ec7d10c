/*
 * Callbacks for taps in a question-and-answer list. The two click callbacks carry the question and
 * answer ids, a gaExtra string and ad tracking entries. The ask callback carries only gaExtra, and
 * the add-answer callback also receives the Question and an item title.
 */
package com.dw.btime.idea.interfaces;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;

import java.util.List;

public interface OnParentingIdeaListener {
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
    void onAddAnswerClick(Question question, long qid, String itemTitle, String gaExtra);
}
