/*
 * Pairs a numeric code and a separate numeric id with a gender string and a title. The class keeps
 * no link between code and id, so setting one leaves the other unchanged.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class RelationshipCode implements Serializable {
    private static final long serialVersionUID = 4158348458118578545L;

    private Integer code;
    /**
     * Free text. No set of allowed values is enforced here.
     */
    private String gender;
    private Integer id;
    private String title;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
