package com.dw.btime.dto.img;

import com.dw.btime.dto.img.book.TextProperties;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class TextLayerData implements Serializable {
    private static final long serialVersionUID = 7023715345944212872L;

    private String content;
    private TextProperties textProperties;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public TextProperties getTextProperties() {
        return textProperties;
    }

    public void setTextProperties(TextProperties textProperties) {
        this.textProperties = textProperties;
    }
}
