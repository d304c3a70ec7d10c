/*
 * Carries a list of SearchItem results and a list of match words on top of the CommonRes fields,
 * with plain accessors.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class LibSearchItemListRes extends CommonRes {
    private List<SearchItem> list;
    private List<String> matchWords;

    public List<SearchItem> getList() {
        return list;
    }

    /**
     * Both setters keep the caller's list itself, not a copy.
     */
    public void setList(List<SearchItem> list) {
        this.list = list;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
    }
}
