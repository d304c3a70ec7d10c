/*
 * Holds the given list of waiting Question objects for one row; the list reference is stored as
 * passed, without copying or checks.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.idea.Question;

import java.util.List;

public class WaitAnswerIdeaItem extends BaseItem {

    public List<Question> mWaitingQuestions;

    public WaitAnswerIdeaItem(int type, List<Question> waitingQuestions) {
        super(type);
        mWaitingQuestions = waitingQuestions;
    }
}
