/*
 * Holds one reminder card's greeting, texts, background and tool list on top of the
 * ParentingBaseCard fields, with plain getters and setters and no checks.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class PtRemindCard extends ParentingBaseCard {
    private String greetings;
    private String forceContent;
    private String content;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getToolList; it is null until set.
     */
    private List<ParentingTool> toolList;
    private String background;

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getForceContent() {
        return forceContent;
    }

    public void setForceContent(String forceContent) {
        this.forceContent = forceContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ParentingTool> getToolList() {
        return toolList;
    }

    public void setToolList(List<ParentingTool> toolList) {
        this.toolList = toolList;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
