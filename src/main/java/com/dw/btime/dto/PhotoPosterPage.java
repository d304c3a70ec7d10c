/*
 * Bean for one page of a photo poster: integer width and height, its list of layers, ppid, release
 * content text and a list of thumbnail strings.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PhotoPosterPage extends BaseObject {
    /**
     * Version id used if this object is serialized; changing it stops copies written earlier from
     * being read back.
     */
    private static final long serialVersionUID = 150448502055064060L;

    /**
     * Page size as Integer; layer fractions are multiplied against these, so both must be non-null
     * before scaling.
     */
    private Integer height;
    /**
     * Layers in the order the server sends them; this is null when absent, not an empty list.
     */
    private List<PhotoPosterLayer> layerList;
    private Long ppid;
    private String releaseContent;
    private List<String> thumbContentList;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public List<PhotoPosterLayer> getLayerList() {
        return layerList;
    }

    public void setLayerList(List<PhotoPosterLayer> layerList) {
        this.layerList = layerList;
    }

    public Long getPpid() {
        return ppid;
    }

    public void setPpid(Long ppid) {
        this.ppid = ppid;
    }

    public String getReleaseContent() {
        return releaseContent;
    }

    public void setReleaseContent(String releaseContent) {
        this.releaseContent = releaseContent;
    }

    public List<String> getThumbContentList() {
        return thumbContentList;
    }

    public void setThumbContentList(List<String> thumbContentList) {
        this.thumbContentList = thumbContentList;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
