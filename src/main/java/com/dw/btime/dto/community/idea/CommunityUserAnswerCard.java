/*
 * Groups a titled list of CommunityQuestion objects into one serializable card. It declares no
 * serialVersionUID, so the runtime derives one from the class shape, and changing the fields
 * changes that id.
 */
package com.dw.btime.dto.community.idea;

import java.io.Serializable;
import java.util.List;

public class CommunityUserAnswerCard implements Serializable {
    private List<CommunityQuestion> list;
    private String                  title;

    public List<CommunityQuestion> getList() {
        return list;
    }

    public void setList(List<CommunityQuestion> list) {
        this.list = list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
