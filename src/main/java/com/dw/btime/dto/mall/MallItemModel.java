/*
 * Describes one model entry with key and propSet strings, the ids mid, numIId and outIId, three
 * Long price fields, a quantity, a url and a list of ImgPageSet templates. Each field is set
 * independently through its setter, and nothing here derives one value from another.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.img.ImgPageSet;

import java.io.Serializable;
import java.util.ArrayList;

public class MallItemModel implements Serializable {
    private String                key;
    private Long                  mid;
    private Long                  numIId;
    private String                outIId;
    /**
     * price, pricePro and salePrice are separate Long fields. This class does not compare them or
     * choose which one applies, so any ordering rule between them is left to callers.
     */
    private Long                  price;
    private Long                  pricePro;
    private String                propSet;
    /**
     * quantity is an Integer with no bound checked here, so zero, a negative value or null is
     * stored as given.
     */
    private Integer               quantity;
    private Long                  salePrice;
    /**
     * Declared as an ArrayList rather than a List, so the setter accepts only an ArrayList; the
     * reference is shared, not copied.
     */
    private ArrayList<ImgPageSet> templates;
    private String                url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getOutIId() {
        return outIId;
    }

    public void setOutIId(String outIId) {
        this.outIId = outIId;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getPricePro() {
        return pricePro;
    }

    public void setPricePro(Long pricePro) {
        this.pricePro = pricePro;
    }

    public String getPropSet() {
        return propSet;
    }

    public void setPropSet(String propSet) {
        this.propSet = propSet;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Long getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Long salePrice) {
        this.salePrice = salePrice;
    }

    public ArrayList<ImgPageSet> getTemplates() {
        return templates;
    }

    public void setTemplates(ArrayList<ImgPageSet> templates) {
        this.templates = templates;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
