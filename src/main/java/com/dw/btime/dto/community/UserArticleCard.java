/*
 * Card type that extends UserBaseCard with a list of CommunityArticle items, which stays null
 * until set.
 */
package com.dw.btime.dto.community;

import java.util.List;

public class UserArticleCard extends UserBaseCard {

    private List<CommunityArticle> list;

    public List<CommunityArticle> getList() {
        return list;
    }

    public void setList(List<CommunityArticle> list) {
        this.list = list;
    }
}
