/*
 * Serializable description of one poster layer: a type code, content string, position, size,
 * bounding box and text styling. ImageLayerView lays it out scaled to pixels, and
 * setFileDataToLayer rewrites its size, position and data from file JSON.
 */
package com.dw.btime.imagepage;

import com.dw.btime.dto.img.BTRect;

import java.io.Serializable;

public class ImageLayer implements Serializable {
    /**
     * 背景图层
     */
    public final static int POSTER_LAYER_BG = 0;
    /**
     * 照片图层
     */
    public final static int POSTER_LAYER_PHOTO = 1;
    /**
     * 文字图层
     */
    public final static int POSTER_LAYER_TEXT = 2;

    public int                    type;
    public String                 data;
    public int                    zorder;
    public int                    posX;
    public int                    posY;
    public int                    width;
    public int                    height;
    /**
     * Box the layer's views are sized to, in page units; without one they span the whole page.
     */
    public BTRect                 bdBox;
    public PhotoPosterFileItemData photoPosterFileItemData;
    public long                   compositionId;
    public String                 loadStatus;
    public String                 originContent;
    public long                   layerId;
    public TextProperties         textProperties;
    public long                   bid;
    public String                 fileDataStr;
}
