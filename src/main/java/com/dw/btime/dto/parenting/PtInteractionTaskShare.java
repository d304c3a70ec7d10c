/*
 * Serializable holder for a title and a content string. No checks are made, so either value may be
 * null or empty.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PtInteractionTaskShare implements Serializable {
    private String content;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
