/*
 * Pairs a question id with an answer id, plus deleted and scroll-to-comment flags that start
 * false.
 */
package com.dw.btime.idea.item;

public class AnswerRequestItem {
    public long qid;
    public long aid;
    public boolean isDeleted = false;

    public AnswerRequestItem(long qid, long aid) {
        this.qid = qid;
        this.aid = aid;
    }

    public boolean scrollToComment = false;
}
