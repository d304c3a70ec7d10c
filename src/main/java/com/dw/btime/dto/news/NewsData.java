/*
 * Extends LibNewsArticle with an attachUrl string, a list of NewsAttach entries and a msgDes text.
 * All three start null and are set only through their setters.
 */
package com.dw.btime.dto.news;

import java.util.List;

public class NewsData extends LibNewsArticle {
    private String attachUrl;
    private List<NewsAttach> attachs;
    private String msgDes;

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachs(List<NewsAttach> attachs) {
        this.attachs = attachs;
    }

    public List<NewsAttach> getAttachs() {
        return attachs;
    }

    public String getMsgDes() {
        return msgDes;
    }

    public void setMsgDes(String msgDes) {
        this.msgDes = msgDes;
    }
}
