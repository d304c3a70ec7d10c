/*
 * Pairs an audio FM entry with a display name and a playing flag for a list row of the given type.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.audio.LibFM;

public class PgntFmItem extends BaseItem {
    public LibFM mLibFM;
    public String name;
    public boolean isPlaying;

    public PgntFmItem(LibFM fm, String name, int type) {
        super(type);
        this.mLibFM = fm;
        this.name = name;
    }
}
