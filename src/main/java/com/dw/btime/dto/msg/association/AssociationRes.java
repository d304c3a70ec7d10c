package com.dw.btime.dto.msg.association;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the Association request.
 * Fields the server leaves out stay null.
 */
public class AssociationRes extends CommonRes {
    private static final long serialVersionUID = 1126679406127642137L;

    private Association association;

    public Association getAssociation() {
        return association;
    }

    public void setAssociation(Association association) {
        this.association = association;
    }
}
