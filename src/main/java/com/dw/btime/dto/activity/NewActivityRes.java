package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the NewActivity request.
 * Fields the server leaves out stay null.
 */
public class NewActivityRes extends CommonRes {
    private static final long serialVersionUID = 8441383858055047375L;

    private Activity acti;

    public Activity getActi() {
        return acti;
    }

    public void setActi(Activity acti) {
        this.acti = acti;
    }
}
