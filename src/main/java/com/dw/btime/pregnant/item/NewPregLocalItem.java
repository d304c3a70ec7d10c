/*
 * List item holding one prenatal care record's ids, its local value and a display string.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.pregnant.PrenatalCareData;

public class NewPregLocalItem extends BaseItem {

    public long pid;
    public long lid;
    public int local;
    public String value;

    public NewPregLocalItem(int viewType, PrenatalCareData dto, String value, String cardLogTrack) {
        super(viewType);

        // With a null dto, the log-track info and value also stay unset, not just the ids.
        if(dto == null)
            return;

        this.logTrackInfoV2 = cardLogTrack;

        // Each null boxed id or local value is left at 0 rather than unboxed, which would throw.
        if(dto.getId() != null)
            this.pid = dto.getId();

        if(dto.getLid() != null)
            this.lid = dto.getLid();

        if(dto.getLocal() != null)
            this.local = dto.getLocal();

        this.value = value;
    }
}
