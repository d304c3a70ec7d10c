/*
 * One question-and-answer search result: a qid, a title, answer text with its picture list, a
 * replier string, a url and an optional VideoModule. Every field is filled as received and
 * returned as stored, with no checks.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class IdeaSearchItem extends BaseObject {
    private String       answer;
    /**
     * Holds picture strings in received order. The getter returns this list itself, so a caller's
     * edits change this item, and it is null when absent.
     */
    private List<String> answerPic;
    private Long         qid;
    private String       replier;
    private String       title;
    private String       url;
    /**
     * Null when absent, so test it before reading any video data.
     */
    private VideoModule  video;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getAnswerPic() {
        return answerPic;
    }

    public void setAnswerPic(List<String> answerPic) {
        this.answerPic = answerPic;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getReplier() {
        return replier;
    }

    public void setReplier(String replier) {
        this.replier = replier;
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

    public VideoModule getVideo() {
        return video;
    }

    public void setVideo(VideoModule video) {
        this.video = video;
    }
}
