/*
 * Response carrying a BrandUser, that user's list of UserInfoCategory entries and a canChat value,
 * next to whatever CommonRes itself holds.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BrandUserInfoRes extends CommonRes {
    /**
     * An Integer code, not a Boolean; this class does not define its values.
     */
    private Integer                canChat;
    private List<UserInfoCategory> categoryList;
    private BrandUser              user;

    public Integer getCanChat() {
        return canChat;
    }

    public void setCanChat(Integer canChat) {
        this.canChat = canChat;
    }

    public List<UserInfoCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<UserInfoCategory> categoryList) {
        this.categoryList = categoryList;
    }

    public BrandUser getUser() {
        return user;
    }

    public void setUser(BrandUser user) {
        this.user = user;
    }
}
