/*
 * Describes one payment option for a mall trade: a type code, a data string, a url, a pay type
 * description, a trade title and a selected flag. Setters come before getters for the first three
 * fields, but every pair simply stores and returns its field.
 */
package com.dw.btime.dto.pay;

import java.io.Serializable;

public class MallTradePayInfo implements Serializable {
    private Integer type;
    private String data;
    private String url;
    private String payTypeDes;
    private String tradeTitle;
    /**
     * Primitive, so an option reads as unselected until setSelected(true); nothing in this class
     * limits how many options in a list are selected.
     */
    private boolean selected;

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPayTypeDes() {
        return payTypeDes;
    }

    public void setPayTypeDes(String payTypeDes) {
        this.payTypeDes = payTypeDes;
    }

    public String getTradeTitle() {
        return tradeTitle;
    }

    public void setTradeTitle(String tradeTitle) {
        this.tradeTitle = tradeTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
