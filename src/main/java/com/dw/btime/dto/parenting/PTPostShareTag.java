/*
 * Share data for a post, on top of BaseObject. It holds two URL strings, a postfix string and a
 * boxed shareFrom code that stays null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PTPostShareTag extends BaseObject{
    /**
     * These fields have package-private access rather than private. Other classes in
     * com.dw.btime.dto.parenting can read and write them directly without going through the
     * accessors.
     */
    String qbb6Url;
    String itemShareUrl;
    String postfix;
    Integer shareFrom;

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
