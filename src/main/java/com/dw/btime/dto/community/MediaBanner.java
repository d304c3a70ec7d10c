/*
 * A banner image string with a title and a qbb6Url. Each field is stored and returned as given,
 * and any of them may be null, so check before loading or opening.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class MediaBanner extends BaseObject {
    private String banner;
    private String qbb6Url;
    private String title;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
