/*
 * Holds a note card's title, content, button title, url and Long noteId through plain getters and
 * setters that pass values through unchanged.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class ParentingNoteCard extends BaseObject {
    private String buttonTitle;
    private String content;
    /**
     * noteId is a boxed Long, so it can be null when unset; unboxing it to long in that state
     * throws NullPointerException.
     */
    private Long noteId;
    private String noteTitle;
    private String url;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getNoteId() {
        return noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
