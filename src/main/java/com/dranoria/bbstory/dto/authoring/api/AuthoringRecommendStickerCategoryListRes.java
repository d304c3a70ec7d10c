/*
 * Response type adding a list of AuthoringRecommendStickerCategory objects to the CommonRes base.
 * Each category nests its own sticker list, so one response carries the whole two-level structure.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringRecommendStickerCategoryListRes extends CommonRes{

    private List<AuthoringRecommendStickerCategory> categories;

    public List<AuthoringRecommendStickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<AuthoringRecommendStickerCategory> categories) {
        this.categories = categories;
    }
}
