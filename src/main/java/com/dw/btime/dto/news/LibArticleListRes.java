/*
 * Response body that extends CommonRes with a list of LibArticle items, an optional comment block,
 * a list of SearchItem topics and a count. The count is a separate Long, so it does not have to
 * equal the size of the list.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.SearchItem;

import java.util.List;

public class LibArticleListRes extends CommonRes {
    /**
     * Fixes the serialization version id at 1.
     */
    private static final long serialVersionUID = 1L;
    private List<LibArticle> list;
    private LibraryCommentList commentList;
    private List<SearchItem> topicList;
    private Long count;

    public LibraryCommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(LibraryCommentList commentList) {
        this.commentList = commentList;
    }

    public List<SearchItem> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<SearchItem> topicList) {
        this.topicList = topicList;
    }

    /**
     * getList and setList are final, so a subclass cannot override how the article list is stored.
     */
    public final List<LibArticle> getList() {
        return list;
    }

    public final void setList(List<LibArticle> list) {
        this.list = list;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
