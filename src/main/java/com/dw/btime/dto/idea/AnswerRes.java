/*
 * Response type that adds one Answer object to whatever CommonRes carries, through a getter and
 * setter pair.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

public class AnswerRes extends CommonRes {
    private Answer answer;

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }
}
