/*
 * Extends the paging parameters with a category id and an ignoreAd flag.
 */
package com.dw.btime.dto.community;

public class CategoryPageParams extends PageRequestParams {
    private Long cid;
    /**
     * A primitive boolean, so it defaults to false and can never be null, unlike cid.
     */
    private boolean ignoreAd;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public boolean isIgnoreAd() {
        return ignoreAd;
    }

    public void setIgnoreAd(boolean ignoreAd) {
        this.ignoreAd = ignoreAd;
    }
}
