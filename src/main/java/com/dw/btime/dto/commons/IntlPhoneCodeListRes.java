package com.dw.btime.dto.commons;

import java.util.List;

/**
 * Response data of the IntlPhoneCodeList request.
 * Fields the server leaves out stay null.
 */
public class IntlPhoneCodeListRes extends CommonRes {
    private static final long serialVersionUID = 8441062950505752636L;

    private List<IntlPhoneCode> intlPhoneCodes;

    public List<IntlPhoneCode> getIntlPhoneCodes() {
        return intlPhoneCodes;
    }

    public void setIntlPhoneCodes(List<IntlPhoneCode> intlPhoneCodes) {
        this.intlPhoneCodes = intlPhoneCodes;
    }
}
