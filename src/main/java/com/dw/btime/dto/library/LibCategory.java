/*
 * A Category that also carries a list of AdBanner entries, stored and returned as given.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdBanner;

import java.util.List;

public class LibCategory extends Category implements Cloneable {
    private List<AdBanner> adList;

    public List<AdBanner> getAdList() {
        return adList;
    }

    public void setAdList(List<AdBanner> adList) {
        this.adList = adList;
    }

}
