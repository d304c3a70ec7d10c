/*
 * Describes one property node with an id, name, desc, url and a SaleItemPropTip, plus a list of
 * child nodes of the same type, so instances can form a tree.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class MallItemPropData implements Serializable {
    private String                 desc;
    private Long                   id;
    /**
     * These children are nodes of the same type. A recursive walk stops only at nodes whose list
     * is null or empty, and this class sets no depth limit.
     */
    private List<MallItemPropData> list;
    private String                 name;
    private SaleItemPropTip        propTip;
    private String                 url;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<MallItemPropData> getList() {
        return list;
    }

    public void setList(List<MallItemPropData> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SaleItemPropTip getPropTip() {
        return propTip;
    }

    public void setPropTip(SaleItemPropTip propTip) {
        this.propTip = propTip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
