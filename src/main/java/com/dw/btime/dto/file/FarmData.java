package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class FarmData implements Serializable {
    private static final long serialVersionUID = 3042041051375788151L;

    private ArrayList<PhotoCacheSize> cacheSizeList;
    private Integer fileScope;
    private Long id;
    private String url;

    public ArrayList<PhotoCacheSize> getCacheSizeList() {
        return cacheSizeList;
    }

    public void setCacheSizeList(ArrayList<PhotoCacheSize> cacheSizeList) {
        this.cacheSizeList = cacheSizeList;
    }

    public Integer getFileScope() {
        return fileScope;
    }

    public void setFileScope(Integer fileScope) {
        this.fileScope = fileScope;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * One-line summary for logs: id, file scope, url and the cache sizes.
     */
    @Override
    public String toString() {
        return "id: " + id + "; fileScope: " + fileScope + "; url: " + url + "; cacheSizeList: "
                + (cacheSizeList != null ? cacheSizeList.size() : 0);
    }
}
