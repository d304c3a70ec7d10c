/*
 * A mutable description of a filter that is passed to TFilter.init. Most setters return this so
 * calls can be chained, but setIntensity returns void.
 */
package com.dw.bcap.videoengine;

public class TFilterData {
    public int intensity; /* 滤镜强度 */
    public int type; /* 滤镜类型 */
    public long id; /* Id标识 */
    public long filterId; /* 滤镜Id */

    public String resource;/* 模板文件 */
    public TProperty properties; /* 滤镜属性 */


    public TFilterData() {
        
    }


    /**
     * The intensity always starts at 100 here. The propertyCount argument is accepted but not
     * stored anywhere.
     */
    public TFilterData(long id, int type, long filterId, int propertyCount, TProperty properties,String res) {
        this.id = id;
        this.type = type;
        this.filterId = filterId;
        this.intensity = 100;
        this.properties = properties;
        this.resource = res;
    }

    public long getFilterId() {
        return filterId;
    }

    public long getId() {
        return id;
    }

    public TProperty getProperties() {
        return properties;
    }

    /**
     * Returns 0 no matter what was passed to the constructor or to setPropertyCount.
     */
    public int getPropertyCount() {
        return 0;
    }

    public String getResource() {
        return resource;
    }

    public int getType() {
        return type;
    }


    public void setIntensity(int value)
    {
        this.intensity = value;
    }
    public TFilterData setFilterId(long filterId) {
        this.filterId = filterId;
        return this;
    }

    public TFilterData setId(long id) {
        this.id = id;
        return this;
    }

    public TFilterData setPorperties(TProperty properties) {
        this.properties = properties;
        return this;
    }

    /**
     * Stores nothing and only returns this, so calling it does not change what getPropertyCount
     * reports.
     */
    public TFilterData setPropertyCount(int propertyCount) {
        return this;
    }

    public TFilterData setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public TFilterData setType(int type) {
        this.type = type;
        return this;
    }


}
