/*
 * Pairs an IdeaAnswer with the MsgQuestion it answers in a serializable object, exposed through
 * plain getters and setters. Both references are null until set.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.msg.idea.IdeaAnswer;

import java.io.Serializable;

public class MsgIdeaAnswer implements Serializable {
    private IdeaAnswer answer;
    private MsgQuestion question;

    public IdeaAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(IdeaAnswer answer) {
        this.answer = answer;
    }

    public MsgQuestion getQuestion() {
        return question;
    }

    public void setQuestion(MsgQuestion question) {
        this.question = question;
    }
}
