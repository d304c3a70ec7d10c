package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AIQuestionAnswer implements Serializable {
    private static final long serialVersionUID = 6710844846844874283L;

    private String qa_content;

    public String getQa_content() {
        return qa_content;
    }

    public void setQa_content(String qa_content) {
        this.qa_content = qa_content;
    }
}
