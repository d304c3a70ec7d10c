/*
 * Serializable template page: an id, a design width and height in page units, and the layers drawn
 * on it; ImagePageView scales the size to fit its container and builds one view per layer.
 */
package com.dw.btime.imagepage;

import java.io.Serializable;
import java.util.List;

/**
 * 模板数据
 */
public class ImagePage implements Serializable {
    private long             pageId;
    /**
     * List order gives each layer's index and drawing order.
     */
    private List<ImageLayer> layerList;
    private int              width;
    private int              height;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public List<ImageLayer> getLayerList() {
        return layerList;
    }

    public void setLayerList(List<ImageLayer> layerList) {
        this.layerList = layerList;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
