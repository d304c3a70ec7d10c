/*
 * Card that adds a list of PostTagDetailSimple to the title inherited from UserBaseCard.
 */
package com.dw.btime.dto.community;

import java.util.List;

public class UserPostTagCard extends UserBaseCard {
    private List<PostTagDetailSimple> list;

    public List<PostTagDetailSimple> getList() {
        return list;
    }

    public void setList(List<PostTagDetailSimple> list) {
        this.list = list;
    }
}
