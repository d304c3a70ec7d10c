/*
 * Groups a titled, typed list of ParentingTool entries as a Serializable object, and is the
 * element type of PtToolGroupRes.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PtToolGroup implements Serializable {
    private String title;
    private List<ParentingTool> tools;
    /**
     * Boxed Integer with no values defined here, so it reads null until set.
     */
    private Integer type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ParentingTool> getTools() {
        return tools;
    }

    public void setTools(List<ParentingTool> tools) {
        this.tools = tools;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
