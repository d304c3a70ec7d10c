package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the Relative request.
 * Fields the server leaves out stay null.
 */
public class RelativeRes extends CommonRes {
    private static final long serialVersionUID = 6771808948244474011L;

    private Relative relative;

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }
}
