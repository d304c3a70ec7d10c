/*
 * Extends CommonRes with three plain fields for an Alipay signing call. The getters and setters
 * copy values straight through without checks.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;

public class AlipayMutualSignRes extends CommonRes {
    private String externalAgreementNo;//	产品协议号
    private String alipayParams;//	签约调用支付宝收银台参数
    /**
     * Typed as the nested enum IEvent.MutualUserStatusEnum, so only that enum's constants or null
     * can be stored.
     */
    private IEvent.MutualUserStatusEnum signStatus;//	用户签约状态
    public String getExternalAgreementNo() {
        return externalAgreementNo;
    }

    public void setExternalAgreementNo(String externalAgreementNo) {
        this.externalAgreementNo = externalAgreementNo;
    }

    public String getAlipayParams() {
        return alipayParams;
    }

    public void setAlipayParams(String alipayParams) {
        this.alipayParams = alipayParams;
    }

    public IEvent.MutualUserStatusEnum getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(IEvent.MutualUserStatusEnum signStatus) {
        this.signStatus = signStatus;
    }
}
