/*
 * Extends CommonRes, so it carries the result code, messages and server time as well as its own
 * five fields, and isResultCodeOK applies to it. The payload fields are only stored, never checked
 * against that code, so a failed response can still hold values here.
 */
package com.dw.btime.dto.baby;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the InvitationRelative request.
 * Fields the server leaves out stay null.
 */
public class InvitationRelativeRes extends CommonRes {
    private static final long serialVersionUID = 8820682074334419206L;

    /**
     * The getter hands back the stored BabyData instance itself, so changes made through it show
     * up in this response.
     */
    private BabyData babyData;
    private String buttonTitle;
    private String content;
    private Relative relative;
    /**
     * Null when absent. Test for null before comparing it with a primitive or switching on it.
     */
    private Integer type;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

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

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
