/*
 * Wraps a single vlog type held as a String. Here it is text, while AuthoringVlogTip holds
 * vlogType as an Integer.
 */
package com.dw.btime.dto.timelinetip;

public class AuthoringVlogTipData {
    private String vlogType;

    public AuthoringVlogTipData(String vlogType) {
        this.vlogType = vlogType;
    }

    public String getVlogType() {
        return vlogType;
    }

    public void setVlogType(String vlogType) {
        this.vlogType = vlogType;
    }
}
