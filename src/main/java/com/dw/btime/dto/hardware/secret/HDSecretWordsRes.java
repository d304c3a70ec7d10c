/*
 * Response carrying one HDSecretWords object together with the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.secret;

import com.dw.btime.dto.commons.CommonRes;

public class HDSecretWordsRes extends CommonRes {

    private HDSecretWords secretWords;

    public HDSecretWords getSecretWords() {
        return secretWords;
    }

    public void setSecretWords(HDSecretWords secretWords) {
        this.secretWords = secretWords;
    }
}
