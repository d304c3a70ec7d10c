/*
 * Response for the theme type home page, holding the list of theme types, the current type code,
 * and blocks of more and recommended albums, on top of the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDThemeTypeHomeRes extends CommonRes {

    private static final long serialVersionUID = 7342789681823030142L;
    private List<HDThemeType> types;
    /**
     * Kept apart from types, and nothing here checks that this code appears in that list.
     */
    private Integer currentType;
    private HDThemeAlbumListData moreData;
    private HDThemeAlbumListData recommendData;

    public Integer getCurrentType() {
        return currentType;
    }

    public void setCurrentType(Integer currentType) {
        this.currentType = currentType;
    }

    public List<HDThemeType> getTypes() {
        return types;
    }

    public void setTypes(List<HDThemeType> types) {
        this.types = types;
    }

    /**
     * Getter names match the field names here, so bean tools see moreData and recommendData,
     * unlike the Datas names in the type detail response.
     */
    public HDThemeAlbumListData getMoreData() {
        return moreData;
    }

    public void setMoreData(HDThemeAlbumListData moreData) {
        this.moreData = moreData;
    }

    public HDThemeAlbumListData getRecommendData() {
        return recommendData;
    }

    public void setRecommendData(HDThemeAlbumListData recommendData) {
        this.recommendData = recommendData;
    }
}
