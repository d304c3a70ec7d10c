/*
 * Holds one named value of a check: an id, a name, a value, and a suffix alongside a suffixList of
 * strings. value is a String, so the caller must parse any numeric reading. The id is an Integer,
 * unlike the Long id of PrenatalCareData.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;
import java.util.List;

public class PrenatalCareIndex implements Serializable {
    private Integer id;
    private String name;
    private String suffix;
    private List<String> suffixList;
    private String value;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public List<String> getSuffixList() {
        return suffixList;
    }

    public void setSuffixList(List<String> suffixList) {
        this.suffixList = suffixList;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
