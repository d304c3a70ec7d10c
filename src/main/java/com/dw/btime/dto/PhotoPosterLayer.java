/*
 * Serializable bean for a single layer of a PhotoPosterPage, which holds these in its layerList.
 * It carries layer, composition and bid ids, a type, a data string, font properties and an update
 * time. A Float box of posX, posY, width and height places the layer.
 */
package com.dw.btime.dto;

import com.dw.btime.imagepage.TextProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null. Position and size are fractions of the page's width and
 * height (PhotoPosterTipHelper multiplies them by the page size).
 */
public class PhotoPosterLayer implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 496600304307707289L;

    /**
     * java.util.Date is mutable, and the getter hands back the stored instance, so a caller that
     * changes it changes this layer.
     */
    private Date actiTime;
    private Long bid;
    private Long compositionId;
    private String data;
    /**
     * Serializing a layer whose fontProperties is non-null works only if TextProperties is
     * serializable too; otherwise Java throws NotSerializableException.
     */
    private TextProperties fontProperties;
    /**
     * Layout values are Float and may be null, so scaling code must check them before multiplying.
     * Example: posX 0.25 on a page 800 wide puts the left edge at 200.
     */
    private Float height;
    private Long layerId;
    private Float posX;
    private Float posY;
    private Integer type;
    private Float width;

    public Date getActiTime() {
        return actiTime;
    }

    public void setActiTime(Date actiTime) {
        this.actiTime = actiTime;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getCompositionId() {
        return compositionId;
    }

    public void setCompositionId(Long compositionId) {
        this.compositionId = compositionId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public TextProperties getFontProperties() {
        return fontProperties;
    }

    public void setFontProperties(TextProperties fontProperties) {
        this.fontProperties = fontProperties;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Long getLayerId() {
        return layerId;
    }

    public void setLayerId(Long layerId) {
        this.layerId = layerId;
    }

    public Float getPosX() {
        return posX;
    }

    public void setPosX(Float posX) {
        this.posX = posX;
    }

    public Float getPosY() {
        return posY;
    }

    public void setPosY(Float posY) {
        this.posY = posY;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }
}
