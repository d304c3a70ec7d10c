/*
 * Response for a theme album search, holding the matched albums, the words that matched, and three
 * position values, listId, startId and startIndex, on top of the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDThemeAlbumSearchRes extends CommonRes {

    private static final long serialVersionUID = 6562811769523232564L;

    /**
     * themeAlbums and matchWords are separate lists, and nothing here ties their sizes or orders
     * together.
     */
    private List<HDThemeAlbum> themeAlbums;
    private List<String> matchWords;
    /**
     * Long and Integer wrappers rather than primitives, so each of these three fields can be null
     * when unset.
     */
    private Long listId;
    private Long startId;
    private Integer startIndex;

    public List<HDThemeAlbum> getThemeAlbums() {
        return themeAlbums;
    }

    public void setThemeAlbums(List<HDThemeAlbum> themeAlbums) {
        this.themeAlbums = themeAlbums;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
    }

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

    /**
     * Returns the stored Integer as is, so callers unboxing it must handle null.
     */
    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
