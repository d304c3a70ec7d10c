/*
 * Summarises one answer with three Long ids, aid, qid and answerUid, plus title, content, url and
 * a list of picture strings. It extends BaseObject and only stores these values.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class QuestionAnswerSimple extends BaseObject {
    /**
     * The three ids are independent boxed Longs; nothing here checks that aid matches qid or that
     * any of them is set.
     */
    private Long         aid;
    private Long         answerUid;
    private String       content;
    /**
     * Held as given: the same list object is returned, and it is null when never set.
     */
    private List<String> pictures;
    private Long         qid;
    private String       title;
    private String       url;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getAnswerUid() {
        return answerUid;
    }

    public void setAnswerUid(Long answerUid) {
        this.answerUid = answerUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
