/*
 * Holds a titled group of Post objects; the setter stores the given list reference as is, so later
 * changes to that list show through getPosts.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class PostCard implements Serializable {
    private List<Post> posts;
    private String     title;

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
