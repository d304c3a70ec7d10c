/*
 * Maps a QuestionData into a row with title, answer count, URL and tracking data; a null title or
 * URL becomes an empty string and a null count becomes 0, and questionData must be non-null.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.idea.QuestionData;

public class SameQuestionItem extends BaseItem{
    public String title;
    public long answerNum;
    public String qbb6Url;
    public SameQuestionItem(int type, QuestionData questionData) {
        super(type);
        title = questionData.getTitle() == null ? "" : questionData.getTitle();
        answerNum = questionData.getAnswerNum() == null ? 0 : questionData.getAnswerNum();
        qbb6Url = questionData.getUrl() != null ? questionData.getUrl() : "";
        logTrackInfoV2 = questionData.getLogTrackInfo();
    }
}
