/*
 * Response for one theme type, holding its type code and two album blocks of the same
 * HDThemeAlbumListData type, recommended and more, plus the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

public class HDThemeTypeDetailRes extends CommonRes {

    private static final long serialVersionUID = -3950562944146932484L;
    /**
     * Integer wrapper, so the type can be null, and values are not checked against the ThemeType
     * codes.
     */
    private Integer themeType;
    private HDThemeAlbumListData recommendData;
    private HDThemeAlbumListData moreData;

    public Integer getThemeType() {
        return themeType;
    }
    public void setThemeType(Integer themeType) {
        this.themeType = themeType;
    }
    /**
     * Accessor names end in Datas while the fields are recommendData and moreData, so tools
     * reading bean properties through getters see recommendDatas and moreDatas.
     */
    public HDThemeAlbumListData getRecommendDatas() {
        return recommendData;
    }
    public void setRecommendDatas(HDThemeAlbumListData recommendData) {
        this.recommendData = recommendData;
    }
    public HDThemeAlbumListData getMoreDatas() {
        return moreData;
    }
    public void setMoreDatas(HDThemeAlbumListData moreData) {
        this.moreData = moreData;
    }
}
