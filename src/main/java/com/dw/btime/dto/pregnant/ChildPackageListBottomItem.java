/*
 * Pairs a title with a list of avatar strings and serves as the type of ChildbirthPackageListRes's
 * bottomItem. The list is kept by reference and may be null or empty.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.List;

public class ChildPackageListBottomItem implements Serializable {
    private List<String> avatars;
    private String title;

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
