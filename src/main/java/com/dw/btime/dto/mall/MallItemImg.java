/*
 * Holds one image entry: a Long id, an Integer type code and a url. The type values are not
 * defined in this class, so callers must agree on them.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallItemImg implements Serializable {
    private Long    id;
    private Integer type;
    private String  url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
