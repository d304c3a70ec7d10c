/*
 * Describes one page, with its integer size, id, print count, a list of ImgLayer entries and a
 * BTRect product box, as a serializable bean with plain accessors.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ImgPage implements Serializable {
    /**
     * Changing this value breaks reading of ImgPage objects serialized earlier.
     */
    private static final long serialVersionUID = 4705086208513625218L;

    /**
     * height and width are boxed Integer values while BTRect uses floats, so mixing the two needs
     * a conversion.
     */
    private Integer height;
    private Long id;
    /**
     * The field is declared as ArrayList rather than List, so setImgLayerList accepts only
     * ArrayList instances, and the stored list is the caller's own.
     */
    private ArrayList<ImgLayer> imgLayerList;
    private Integer printNum;
    private BTRect productBox;
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ArrayList<ImgLayer> getImgLayerList() {
        return imgLayerList;
    }

    public void setImgLayerList(ArrayList<ImgLayer> imgLayerList) {
        this.imgLayerList = imgLayerList;
    }

    public Integer getPrintNum() {
        return printNum;
    }

    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }

    public BTRect getProductBox() {
        return productBox;
    }

    public void setProductBox(BTRect productBox) {
        this.productBox = productBox;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
