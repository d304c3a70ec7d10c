package com.dw.btime.dto.commons;

/**
 * Response data of the FeedbackHumanServiceInfo request.
 * Fields the server leaves out stay null.
 */
public class FeedbackHumanServiceInfoRes extends CommonRes {
    private static final long serialVersionUID = 8662068547788125596L;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
