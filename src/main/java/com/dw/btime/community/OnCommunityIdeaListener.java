/*
 * Callbacks for question-and-answer entries: tapping a question title or an answer passes its ids,
 * text and ad tracking list, and asking passes the tab text.
 */
package com.dw.btime.community;

import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public interface OnCommunityIdeaListener {
    /*问答标签*/
    void onQuestionTitleClick(long topicId, long id, String text, List<AdTrackApi> adTrackApiList);

    /*问答回答*/
    void onAnswerClick(long question, long id, String text, List<AdTrackApi> adTrackApiList);

    /*提问*/
    void toIdeaAsk(String tabText);
}
