package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringRecommendStickerCategoryList request.
 * Fields the server leaves out stay null.
 */
public class AuthoringRecommendStickerCategoryListRes extends CommonRes {
    private static final long serialVersionUID = 1820998671621802772L;

    private List<AuthoringRecommendStickerCategory> categories;

    public List<AuthoringRecommendStickerCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<AuthoringRecommendStickerCategory> categories) {
        this.categories = categories;
    }
}
