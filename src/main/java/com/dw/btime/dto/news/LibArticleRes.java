package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Wraps a single article; data stays null until set.
 */
public class LibArticleRes extends CommonRes {

    private LibArticle data;

    public void setData(LibArticle data) {
        this.data = data;
    }

    public LibArticle getData() {
        return data;
    }
}
