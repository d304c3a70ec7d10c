/*
 * Wraps a post detail feed and an ad banner in the common response type. The fixed
 * serialVersionUID of 1 keeps serialized forms compatible for as long as the value stays
 * unchanged.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.commons.CommonRes;

public class PostDetailFeedRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private PostDetailFeed postDetailFeed;
    private AdBanner adBanner;

    public PostDetailFeed getPostDetailFeed() {
        return postDetailFeed;
    }

    public void setPostDetailFeed(PostDetailFeed postDetailFeed) {
        this.postDetailFeed = postDetailFeed;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void setAdBanner(AdBanner adBanner) {
        this.adBanner = adBanner;
    }
}
