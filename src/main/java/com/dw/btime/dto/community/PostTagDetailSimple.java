/*
 * Summarises one post tag: icon, title and url strings, read and talk counts, a CategoryPkData
 * block and a list of Post objects. UserPostTagCard holds a list of these. It extends BaseObject
 * and only stores what it is given.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PostTagDetailSimple extends BaseObject {
    private String         icon;
    private CategoryPkData pkData;
    private List<Post>     posts;
    /**
     * Long counters that are null when unset; code that reads them as long must check for null
     * first, because unboxing null throws NullPointerException.
     */
    private Long           readNum;
    private Long           talkNum;
    private String         title;
    private String         url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public CategoryPkData getPkData() {
        return pkData;
    }

    public void setPkData(CategoryPkData pkData) {
        this.pkData = pkData;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public Long getReadNum() {
        return readNum;
    }

    public void setReadNum(Long readNum) {
        this.readNum = readNum;
    }

    public Long getTalkNum() {
        return talkNum;
    }

    public void setTalkNum(Long talkNum) {
        this.talkNum = talkNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
