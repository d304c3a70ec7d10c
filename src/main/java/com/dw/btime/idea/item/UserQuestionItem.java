/*
 * Copies a Question's id, answer count, title and tracking data into a list row; a null question
 * leaves every field at its default, a missing id or count stays 0, and title may remain null.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.idea.Question;

public class UserQuestionItem extends BaseItem {
    public long qid;
    public int answerNum;
    public String title;

    public UserQuestionItem(int type, Question question) {
        super(type);
        if (question != null) {
            logTrackInfoV2 = question.getLogTrackInfo();
            if (question.getQid() != null) {
                qid = question.getQid();
            }
            if (question.getAnswerNum() != null) {
                answerNum = question.getAnswerNum();
            }
            title = question.getTitle();
        }
    }
}
