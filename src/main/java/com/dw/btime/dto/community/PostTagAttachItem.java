/*
 * Describes one item attached to a post tag: a title, des text, a picture, a url, an Integer type,
 * and optional pkData and recommendation fields. It extends BaseObject and only stores values.
 * Nothing here decides which fields apply for a given type.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

public class PostTagAttachItem extends BaseObject {
    private String    des;
    private String    pic;
    private PkData    pkData;
    /**
     * recommendUid and recommendUser are set separately, so nothing here keeps the id in step with
     * the BrandUser object.
     */
    private Long      recommendUid;
    private BrandUser recommendUser;
    private String    title;
    /**
     * Boxed, so null when unset; unboxing it to int in that state throws NullPointerException.
     */
    private Integer   type;
    private String    url;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public PkData getPkData() {
        return pkData;
    }

    public void setPkData(PkData pkData) {
        this.pkData = pkData;
    }

    public Long getRecommendUid() {
        return recommendUid;
    }

    public void setRecommendUid(Long recommendUid) {
        this.recommendUid = recommendUid;
    }

    public BrandUser getRecommendUser() {
        return recommendUser;
    }

    public void setRecommendUser(BrandUser recommendUser) {
        this.recommendUser = recommendUser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
