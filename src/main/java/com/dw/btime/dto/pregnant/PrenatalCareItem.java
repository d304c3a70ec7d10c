/*
 * Holds one named entry with an id, a status and a url. The same type fills both items and
 * showItem in PrenatalCareData and the list in PrenatalCareItemListRes. Its id and status are
 * boxed and stay null until set.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PrenatalCareItem implements Serializable {
    private Integer id;
    private String name;
    private Integer status;
    private String url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
