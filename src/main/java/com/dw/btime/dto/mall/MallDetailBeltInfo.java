/*
 * Groups a beltId with background, logo and smallLogo strings and a list of tag strings. Nothing
 * is computed; each setter stores exactly what it receives.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class MallDetailBeltInfo implements Serializable {
    private String       background;
    private Long         beltId;
    private String       logo;
    private String       smallLogo;
    /**
     * The list reference is kept as given, not copied, so the caller and this object share it. A
     * null list and an empty list are both possible and distinct.
     */
    private List<String> tags;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public Long getBeltId() {
        return beltId;
    }

    public void setBeltId(Long beltId) {
        this.beltId = beltId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
