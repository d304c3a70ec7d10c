/*
 * Base card holding only a title; UserCard, UserPostCard and UserPostTagCard extend it to add
 * their lists.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class UserBaseCard implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
