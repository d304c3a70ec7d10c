/*
 * Describes one cell with a prefix string, a postfix string, a list of SaleCartTip entries and an
 * Integer type. The list is stored by reference, and no field depends on another.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.mall.sale.SaleCartTip;

import java.io.Serializable;
import java.util.List;

public class SaleCartTipCell implements Serializable {
    private String            postfix;
    private String            prefix;
    /**
     * The field name is singular, but it holds a list; null and empty are distinct states here.
     */
    private List<SaleCartTip> tip;
    private Integer           type;

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<SaleCartTip> getTip() {
        return tip;
    }

    public void setTip(List<SaleCartTip> tip) {
        this.tip = tip;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
