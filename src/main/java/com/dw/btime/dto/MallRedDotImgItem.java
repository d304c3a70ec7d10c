package com.dw.btime.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MallRedDotImgItem implements Serializable {
    private static final long serialVersionUID = 3394760839300800894L;

    private List<String> invalidRedDots;
    private String url;

    public List<String> getInvalidRedDots() {
        return invalidRedDots;
    }

    public void setInvalidRedDots(List<String> invalidRedDots) {
        this.invalidRedDots = invalidRedDots;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
