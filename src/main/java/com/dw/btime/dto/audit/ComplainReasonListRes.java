package com.dw.btime.dto.audit;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the ComplainReasonList request.
 * Fields the server leaves out stay null.
 */
public class ComplainReasonListRes extends CommonRes {
    private static final long serialVersionUID = 2850713019877090610L;

    private List<ComplainReason> reasonList;

    public List<ComplainReason> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<ComplainReason> reasonList) {
        this.reasonList = reasonList;
    }
}
