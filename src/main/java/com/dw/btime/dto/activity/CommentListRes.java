package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the CommentList request.
 * Fields the server leaves out stay null.
 */
public class CommentListRes extends CommonRes {
    private static final long serialVersionUID = 1679164406708539580L;

    private List<Comment> list;

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
