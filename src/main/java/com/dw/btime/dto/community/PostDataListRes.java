/*
 * Response type that adds a list of PostData to the fields inherited from CommonRes; the list is
 * null until set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PostDataListRes extends CommonRes {
    private List<PostData> list;

    public List<PostData> getList() {
        return list;
    }

    public void setList(List<PostData> list) {
        this.list = list;
    }
}
