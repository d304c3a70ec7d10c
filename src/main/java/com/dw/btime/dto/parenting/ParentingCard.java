/*
 * Holds a card's position, type code and data payload as plain properties in a Serializable class.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCard implements Serializable {
    private Integer cardIndex;
    /**
     * data is a bare String; this class neither parses it nor checks it against type.
     */
    private String data;
    private Integer type;

    public Integer getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(Integer cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
