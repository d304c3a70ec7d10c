/*
 * Holds four share-related values on top of BaseObject, with plain getters and setters and no
 * logic tying them together.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class PostShareTag extends BaseObject {
    /**
     * These fields are package-private, so classes in this package can read and write them
     * directly without the accessors; shareFrom is boxed and may be null.
     */
    Integer shareFrom;
    String postfix;
    String qbb6Url;
    String itemShareUrl;

    public Integer getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(Integer shareFrom) {
        this.shareFrom = shareFrom;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getItemShareUrl() {
        return itemShareUrl;
    }

    public void setItemShareUrl(String itemShareUrl) {
        this.itemShareUrl = itemShareUrl;
    }

}
