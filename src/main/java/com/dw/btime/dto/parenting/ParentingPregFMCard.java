/*
 * Card subtype that adds a single LibFM value, held in fm, to the ParentingBaseCard fields.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.audio.LibFM;

public class ParentingPregFMCard extends ParentingBaseCard {
    private LibFM fm;

    public LibFM getFm() {
        return fm;
    }

    public void setFm(LibFM fm) {
        this.fm = fm;
    }
}
