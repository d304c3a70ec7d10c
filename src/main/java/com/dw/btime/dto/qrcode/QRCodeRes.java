/*
 * A CommonRes response that adds one public url field.
 */
package com.dw.btime.dto.qrcode;

import com.dw.btime.dto.commons.CommonRes;

public class QRCodeRes extends CommonRes {
    private static final long serialVersionUID = 1826209947317474707L;
    public String url;
}
