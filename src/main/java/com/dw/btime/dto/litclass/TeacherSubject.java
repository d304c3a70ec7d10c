/*
 * Adds the same two fields as TeacherJob on top of LitClassOptionData, but as a separate type;
 * define is boxed and supportClassType is an unparsed string.
 */
package com.dw.btime.dto.litclass;

public class TeacherSubject extends LitClassOptionData {
    private Boolean define;
    private String supportClassType;

    public Boolean getDefine() {
        return define;
    }

    public void setDefine(Boolean define) {
        this.define = define;
    }

    public String getSupportClassType() {
        return supportClassType;
    }

    public void setSupportClassType(String supportClassType) {
        this.supportClassType = supportClassType;
    }
}
