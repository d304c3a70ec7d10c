/*
 * Holds matchWords, a list of HDThemeAudioLine rows and the paging values listId, startId,
 * startIndex and loadMore. The three id and index fields have the same names and types as in
 * SearchKey and HDThemeListRes. Both lists are stored and returned by reference.
 */
package com.dw.btime.dto.hardware.search;

import java.io.Serializable;
import java.util.List;

public class HDThemeSearch implements Serializable {
    private Long                   listId;
    /**
     * loadMore is a nullable Boolean, so unboxing it straight into a boolean throws
     * NullPointerException when it was never set.
     */
    private Boolean                loadMore;
    private List<String>           matchWords;
    private Long                   startId;
    private Integer                startIndex;
    private List<HDThemeAudioLine> themeAudioLine;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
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

    public List<HDThemeAudioLine> getThemeAudioLine() {
        return themeAudioLine;
    }

    public void setThemeAudioLine(List<HDThemeAudioLine> themeAudioLine) {
        this.themeAudioLine = themeAudioLine;
    }
}
