/*
 * Search response that adds several independent result lists to CommonRes: advertising
 * SearchItems, grouped results as SearchGroup entries, matched words, ParentingUser records and
 * brand-user SearchItems. Each list is stored by reference and stays null until its setter runs,
 * so readers must handle null as well as empty.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class SearchGroupListRes extends CommonRes {
    private List<SearchItem> adList;
    /**
     * Each SearchGroup carries its own title and list, so results nest two levels deep: response,
     * then group, then SearchItem.
     */
    private List<SearchGroup> list;
    private List<String> matchWords;
    private List<ParentingUser> userInfos;
    private List<SearchItem> brandUserList;

    public List<SearchItem> getAdList() {
        return adList;
    }

    public void setAdList(List<SearchItem> adList) {
        this.adList = adList;
    }

    public List<SearchGroup> getList() {
        return list;
    }

    public void setList(List<SearchGroup> list) {
        this.list = list;
    }

    public List<String> getMatchWords() {
        return matchWords;
    }

    public void setMatchWords(List<String> matchWords) {
        this.matchWords = matchWords;
    }

    public List<ParentingUser> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<ParentingUser> userInfos) {
        this.userInfos = userInfos;
    }

    public List<SearchItem> getBrandUserList() {
        return brandUserList;
    }

    public void setBrandUserList(List<SearchItem> brandUserList) {
        this.brandUserList = brandUserList;
    }
}
