package com.dw.btime.dto.cancellation;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the VerificationInfo request.
 * Fields the server leaves out stay null.
 */
public class VerificationInfoRes extends CommonRes {
    private static final long serialVersionUID = 2428958315302434551L;

    private VerificationInfo verificationInfo;

    public VerificationInfo getVerificationInfo() {
        return verificationInfo;
    }

    public void setVerificationInfo(VerificationInfo verificationInfo) {
        this.verificationInfo = verificationInfo;
    }
}
