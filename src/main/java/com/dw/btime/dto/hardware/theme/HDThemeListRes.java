/*
 * Response that adds to CommonRes a page of theme-package HDTheme objects, together with the
 * paging values listId, startId and startIndex. The themes list is returned by reference, and
 * every field stays null until set, so callers check for null before unboxing or iterating.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDThemeListRes extends CommonRes {
    private Long          listId;
    private Long          startId;
    private Integer       startIndex;
    private List<HDTheme> themes;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public List<HDTheme> getThemes() {
        return themes;
    }

    public void setThemes(List<HDTheme> themes) {
        this.themes = themes;
    }
}
