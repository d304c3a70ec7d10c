/*
 * One side of a post vote: its argument text, an indicator, optional post content and pictures, a
 * support value, a support count and a type code. PkData groups these under a subject and a tid.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PkArgument implements Serializable {
    private String       argument;
    private String       indicator;
    private String       postContent;
    /**
     * Picture strings in received order, returned as the same list; null when absent.
     */
    private List<String> postPic;
    /**
     * support and supportCount are separate values. Nothing here keeps them in step or defines
     * which codes support may take.
     */
    private Integer      support;
    private Integer      supportCount;
    private Integer      type;

    public String getArgument() {
        return argument;
    }

    public void setArgument(String argument) {
        this.argument = argument;
    }

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public List<String> getPostPic() {
        return postPic;
    }

    public void setPostPic(List<String> postPic) {
        this.postPic = postPic;
    }

    public Integer getSupport() {
        return support;
    }

    public void setSupport(Integer support) {
        this.support = support;
    }

    public Integer getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
