/*
 * Pairs one User with an introduction text; either may be null, and the User is held by reference
 * rather than copied.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagRecommendUser implements Serializable {
    private String introduction;
    private User   user;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
