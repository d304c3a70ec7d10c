/*
 * Plain data holder for a province's id and name, used as a map key by identity since equals is
 * not overridden.
 */
package com.dw.btime.config.utils.provinces;

public class Province {
    private int id;
    private String name;

    public Province (){}

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
