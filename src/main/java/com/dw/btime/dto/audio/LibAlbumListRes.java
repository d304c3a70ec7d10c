/*
 * Response for an album list page that carries albums and ad flow entries as two separate lists,
 * plus a list id and two paging integers, start and startIndex. All fields are nullable and
 * returned by reference.
 */
package com.dw.btime.dto.audio;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the LibAlbumList request.
 * Fields the server leaves out stay null.
 */
public class LibAlbumListRes extends CommonRes {
    private static final long serialVersionUID = 1151776048095090812L;

    /**
     * AdFlow comes from the com.dw.ad package, not this one, and nothing here merges these entries
     * into list.
     */
    private List<AdFlow> adFlowList;
    private List<LibAlbum> list;
    private Long listId;
    private Integer start;
    private Integer startIndex;

    public List<AdFlow> getAdFlowList() {
        return adFlowList;
    }

    public void setAdFlowList(List<AdFlow> adFlowList) {
        this.adFlowList = adFlowList;
    }

    public List<LibAlbum> getList() {
        return list;
    }

    public void setList(List<LibAlbum> list) {
        this.list = list;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
}
