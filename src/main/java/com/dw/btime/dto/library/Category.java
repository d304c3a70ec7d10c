/*
 * Models a category that holds child categories in its own list field, forming a tree, with plain
 * accessors and BaseObject as its parent type.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class Category extends BaseObject {
    private Integer id;
    /**
     * Each child is a Category that can hold its own list, so code walking the tree must recurse
     * and handle a null list at any level.
     */
    private List<Category> list;
    private String name;
    private Integer order;
    private String picture;
    /**
     * id is an Integer while pid is a Long, so Integer.equals(Long) between them always returns
     * false, even for equal numbers.
     */
    private Long pid;
    private Boolean recommend;
    private Integer type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<Category> getList() {
        return list;
    }

    public void setList(List<Category> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
