/*
 * Wraps a list of MallCommentAddComment entries. The field is package-private, and the getter
 * returns it directly.
 */
package com.dw.btime.dto.mall;

import java.util.List;

public class MallItemCommentAddCommentInput {
    List<MallCommentAddComment> list;

    public List<MallCommentAddComment> getList() {
        return list;
    }

    public void setList(List<MallCommentAddComment> list) {
        this.list = list;
    }
}
